package com.github.thebiglettuce.azari

import activity.FileCopier
import android.content.Context
import android.os.Bundle
import app.factories.FilePickerLaunchers
import app.factories.NotificationCanceller
import app.factories.QuickViewProvider
import app.media.MediaPlugin
import app.media.TrashRepository
import io.flutter.embedding.engine.FlutterEngine

/** The quick view activity: shows the engine running the Dart entrypoint "mainQuickView". */
class QuickViewActivity : FileCopier() {
    private val mediaPlugin by lazy { QuickViewProvider(this, 0)() as MediaPlugin }

    /** The media plug-in, whose host is this activity's engine. */
    fun engineHost(): MediaPlugin = mediaPlugin

    override fun onCreate(savedInstanceState: Bundle?) {
        trashRepository = TrashRepository()
        // notifyChanged reaches the Dart end through this activity's engine.
        trashRepository.messenger = engineHost().host.dartExecutor.binaryMessenger
        launchers = QuickViewProvider(this, 3)() as FilePickerLaunchers
        notificationCanceller = QuickViewProvider(this, 2)() as NotificationCanceller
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
