package com.github.thebiglettuce.azari

import android.app.Application
import android.content.pm.PackageManager
import app.factories.DependencyInitializer
import app.startup.AppInitializer
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader

/**
 * The application. At start it runs the initializers that the manifest's meta-data lists; it
 * hands out the app-wide image loader, which DependencyInitializer builds on first use.
 */
class App : Application(), SingletonImageLoader.Factory {
    /** The app-wide image loader (Coil's singleton, built through [newImageLoader]). */
    val dependencies: ImageLoader
        get() = SingletonImageLoader.get(this)

    override fun onCreate() {
        super.onCreate()
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        AppInitializer.getInstance(this).discoverInitializers(metaData)
    }

    override fun newImageLoader(context: PlatformContext): ImageLoader =
        DependencyInitializer().newImageLoader(context)

    companion object {
        /** Read by classes that want App's class initialised first; its value is not used. */
        @JvmField
        val state = 0
    }
}
