/*
 * Activity built on FileCopier whose parts all come from PickFileProvider: the engine host is
 * built lazily, and the trash repository, launchers and notification canceller are set in
 * onCreate.
 */
package com.github.thebiglettuce.azari

import activity.FileCopier
import android.os.Bundle
import app.factories.FilePickerLaunchers
import app.factories.NotificationCanceller
import app.factories.PickFileProvider
import app.media.MediaPlugin
import app.media.TrashRepository

/** The file picker activity: shows the engine running the Dart entrypoint "mainPickfile". */
class PickFileActivity : FileCopier() {
    /**
     * Built on first use; index 0 of the provider is the one cast to MediaPlugin.
     */
    private val mediaPlugin by lazy { PickFileProvider(this, 0)() as MediaPlugin }

    override fun engineHost(): MediaPlugin = mediaPlugin

    override fun onCreate(savedInstanceState: Bundle?) {
        trashRepository = TrashRepository()
        launchers = PickFileProvider(this, 2)() as FilePickerLaunchers
        notificationCanceller = PickFileProvider(this, 1)() as NotificationCanceller
        // Runs after the three assignments, so they are set before any of the base class's
        // onCreate code runs.
        super.onCreate(savedInstanceState)
    }
}
