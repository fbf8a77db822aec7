package app.scheduling

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** Where the app's own background jobs run. */
object Main {
    /** The context of background work (blocking media-store reads and the like). */
    @JvmField
    val appScope: CoroutineContext = Dispatchers.IO
}
