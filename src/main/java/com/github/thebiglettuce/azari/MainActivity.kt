/*
 * Sets the inherited repository, launchers and notification canceller before the base onCreate
 * runs, and keeps a default-network callback registered from onCreate to onDestroy.
 */
package com.github.thebiglettuce.azari

import activity.FileCopier
import android.net.ConnectivityManager
import android.os.Bundle
import app.factories.FilePickerLaunchers
import app.factories.MainActivityProvider
import app.factories.NotificationCanceller
import app.gallery.host.NetworkStatusCallback
import app.media.MediaPlugin
import app.media.TrashRepository

/** The main activity: shows the engine running the Dart entrypoint "main". */
class MainActivity : FileCopier() {
    /**
     * Each dependency comes from MainActivityProvider by its number and is built lazily on first
     * use, once per activity.
     */
    private val mediaPlugin by lazy { MainActivityProvider(this, 3)() as MediaPlugin }
    private val connectivityManager by lazy { MainActivityProvider(this, 2)() as ConnectivityManager }
    private val networkStatusCallback by lazy { MainActivityProvider(this, -1)() as NetworkStatusCallback }

    override fun engineHost(): MediaPlugin = mediaPlugin

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are assigned before super.onCreate so they are already set when the base
        // class's onCreate runs.
        trashRepository = TrashRepository()
        // The provider has no case for the launchers; they take its repository (0) and hasher (1).
        launchers = FilePickerLaunchers(this, MainActivityProvider(this, 0), MainActivityProvider(this, 1))
        notificationCanceller = MainActivityProvider(this, 5)() as NotificationCanceller
        super.onCreate(savedInstanceState)
        connectivityManager.registerDefaultNetworkCallback(networkStatusCallback)
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate, so the callback is no longer called after the
        // activity goes.
        connectivityManager.unregisterNetworkCallback(networkStatusCallback)
        super.onDestroy()
    }
}
