/*
 * Builds PickFileActivity's dependencies on demand, one per caseIndex, and returns them as Any;
 * case 0 starts a new Flutter engine named "mainPickfile" on every such call.
 */
package app.factories

import android.app.NotificationManager
import app.engine.FlutterEngines
import app.media.MediaPlugin
import app.messages.codec.GalleryApi
import app.thumbnail.ThumbnailHasher
import com.github.thebiglettuce.azari.App
import com.github.thebiglettuce.azari.PickFileActivity

/** Creates one of the file picker activity's dependencies; [caseIndex] selects which one. */
class PickFileProvider(
    val activity: PickFileActivity,
    val caseIndex: Int,
) : () -> Any {
  override fun invoke(): Any {
    when(caseIndex){
    0-> {
        val engine = FlutterEngines.create(activity.applicationContext as App, "mainPickfile", activity.engineConfig)
        return MediaPlugin(engine, GalleryApi(engine.dartExecutor.binaryMessenger))
    }

    1-> return NotificationCanceller(activity.getSystemService(NotificationManager::class.java))

    // Passes providers rather than values, so the trash repository (case 4) and the thumbnail
    // hasher (the fallback, reached by 5) are resolved only when the launchers invoke them.
    2-> return FilePickerLaunchers(activity, PickFileProvider(activity, 4), PickFileProvider(activity, 5))

    3-> return (activity.applicationContext as App).dependencies

    4-> return activity.trashRepository!!

    else-> return activity.thumbnailHasherProvider.get() as ThumbnailHasher
    }
  }
}
