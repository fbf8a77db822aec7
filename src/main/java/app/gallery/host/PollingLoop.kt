package app.gallery.host

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Launches a player event update on a new main-thread scope once per second and keeps
 * doing so until it is cancelled.
 */
class PollingLoop(
    private val owner: GalleryPlatformView,
) {
    /**
     * The delay is the suspension point where cancellation stops the loop; updates already
     * launched keep running.
     */
    suspend fun run() {
        while (true) {
            CoroutineScope(Dispatchers.Main).launch {
                sendPlayerEvents(owner)
            }
            delay(1_000)
        }
    }
}
