package com.github.thebiglettuce.azari

import activity.FileCopier
import android.content.Context
import android.os.Bundle
import app.factories.FilePickerLaunchers
import app.factories.NotificationCanceller
import app.factories.PickFileProvider
import app.media.MediaPlugin
import app.media.TrashRepository
import io.flutter.embedding.engine.FlutterEngine

/** The file picker activity: shows the engine running the Dart entrypoint "mainPickfile". */
class PickFileActivity : FileCopier() {
    private val mediaPlugin by lazy { PickFileProvider(this, 0)() as MediaPlugin }

    /** The media plug-in, whose host is this activity's engine. */
    fun engineHost(): MediaPlugin = mediaPlugin

    override fun onCreate(savedInstanceState: Bundle?) {
        trashRepository = TrashRepository()
        // notifyChanged reaches the Dart end through this activity's engine.
        trashRepository.messenger = engineHost().host.dartExecutor.binaryMessenger
        launchers = PickFileProvider(this, 2)() as FilePickerLaunchers
        notificationCanceller = PickFileProvider(this, 1)() as NotificationCanceller
        super.onCreate(savedInstanceState)
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine = engineHost().host

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(engineHost())
    }

    override fun onDestroy() {
        launchers.unregisterAll()
        notificationCanceller.cancelAll()
        super.onDestroy()
    }
}
