/*
 * Builds QuickViewActivity's dependencies on demand, one per caseIndex, and returns them as Any;
 * case 0 starts a new Flutter engine named "mainQuickView" each time it is invoked.
 */
package app.factories

import android.app.NotificationManager
import app.engine.FlutterEngines
import app.media.MediaPlugin
import app.messages.codec.GalleryApi
import app.thumbnail.ThumbnailHasher
import com.github.thebiglettuce.azari.App
import com.github.thebiglettuce.azari.QuickViewActivity

/** Creates one of the quick view activity's dependencies; [caseIndex] selects which one. */
class QuickViewProvider(
    val activity: QuickViewActivity,
    val caseIndex: Int,
) : () -> Any {
  override fun invoke(): Any {
    when(caseIndex){
    0-> {
        val engine = FlutterEngines.create(activity.applicationContext as App, "mainQuickView", activity.engineConfig)
        return MediaPlugin(engine, GalleryApi(engine.dartExecutor.binaryMessenger))
    }

    1-> return (activity.applicationContext as App).dependencies

    2-> return NotificationCanceller(activity.getSystemService(NotificationManager::class.java))

    // Hands over providers for cases 4 and 5, the latter falling to the else branch, so the
    // repository's non-null check and the hasher lookup run only when the launchers call them.
    3-> return FilePickerLaunchers(activity, QuickViewProvider(activity, 4), QuickViewProvider(activity, 5))

    4-> return activity.trashRepository!!

    else-> return activity.thumbnailHasherProvider.get() as ThumbnailHasher
    }
  }
}
