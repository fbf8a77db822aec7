/*
 * Serves as a zero-argument factory for MainActivity's dependencies. Each invoke switches on
 * caseIndex and returns one object typed as Any, so callers must cast it. Nothing is cached
 * between calls.
 */
package app.factories

import android.app.NotificationManager
import android.net.ConnectivityManager
import app.engine.FlutterEngines
import app.gallery.host.NetworkStatusCallback
import app.media.MediaPlugin
import app.messages.codec.ApiSetup
import app.messages.codec.GalleryApi
import app.messages.codec.SetDefaultCallback
import app.host.QueryRequest
import app.thumbnail.ThumbnailHasher
import com.github.thebiglettuce.azari.App
import com.github.thebiglettuce.azari.MainActivity

/** Creates one of the main activity's dependencies; [caseIndex] selects which one. */
class MainActivityProvider(
    val activity: MainActivity,
    val caseIndex: Int,
) : () -> Any {
  override fun invoke(): Any {
    when(caseIndex){
    // Throws NullPointerException if trashRepository is still null.
    0-> return activity.trashRepository!!

    // The cast throws ClassCastException if the provider yields anything other than a
    // ThumbnailHasher.
    1-> return activity.thumbnailHasherProvider.get() as ThumbnailHasher

    2-> return activity.getSystemService(ConnectivityManager::class.java)

    3-> {
        // Each case-3 call creates a new engine named "main"; the cast throws if
        // applicationContext is not an App.
        val engine = FlutterEngines.create(activity.applicationContext as App, "main", activity.engineConfig)
        val dartExecutor = engine.dartExecutor
        // The host API handler is registered on the engine's messenger before the plugin is built.
        ApiSetup.setUp(SetDefaultCallback, dartExecutor.binaryMessenger, QueryRequest(activity, 1))
        return MediaPlugin(engine, GalleryApi(dartExecutor.binaryMessenger))
    }

    4-> return (activity.applicationContext as App).dependencies

    5-> return NotificationCanceller(activity.getSystemService(NotificationManager::class.java))

    else-> return NetworkStatusCallback(GalleryApi(activity.engineHost().host.dartExecutor.binaryMessenger), activity)
    }
  }
}
