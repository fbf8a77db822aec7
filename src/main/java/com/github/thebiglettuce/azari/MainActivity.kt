package com.github.thebiglettuce.azari

import activity.FileCopier
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import app.factories.FilePickerLaunchers
import app.factories.MainActivityProvider
import app.factories.NotificationCanceller
import app.gallery.host.NetworkStatusCallback
import app.media.MediaPlugin
import app.media.TrashRepository
import io.flutter.embedding.engine.FlutterEngine

/** The main activity: shows the engine running the Dart entrypoint "main". */
class MainActivity : FileCopier() {
    private val mediaPlugin by lazy { MainActivityProvider(this, 3)() as MediaPlugin }
    private val connectivityManager by lazy { MainActivityProvider(this, 2)() as ConnectivityManager }
    private val networkStatusCallback by lazy { MainActivityProvider(this, -1)() as NetworkStatusCallback }

    /** The media plug-in, whose host is this activity's engine. */
    fun engineHost(): MediaPlugin = mediaPlugin

    override fun onCreate(savedInstanceState: Bundle?) {
        trashRepository = TrashRepository()
        // notifyChanged reaches the Dart end through this activity's engine.
        trashRepository.messenger = engineHost().host.dartExecutor.binaryMessenger
        // The provider has no case for the launchers; they take its repository (0) and hasher (1).
        launchers = FilePickerLaunchers(this, MainActivityProvider(this, 0), MainActivityProvider(this, 1))
        notificationCanceller = MainActivityProvider(this, 5)() as NotificationCanceller
        super.onCreate(savedInstanceState)
        connectivityManager.registerDefaultNetworkCallback(networkStatusCallback)
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine = engineHost().host

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(engineHost())
    }

    override fun onDestroy() {
        connectivityManager.unregisterNetworkCallback(networkStatusCallback)
        launchers.unregisterAll()
        notificationCanceller.cancelAll()
        super.onDestroy()
    }
}
