package app.gallery.host

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * Launches a player event update on a new main-thread scope once per second and keeps
 * doing so until it is cancelled.
 */
class PollingLoop(
    private val owner: GalleryPlatformView,
) : suspend (CoroutineScope) -> Unit {
    /** The coroutine-body form Java starts (the continuation is unused). */
    constructor(owner: GalleryPlatformView, continuation: Continuation<*>?) : this(owner)

    override suspend fun invoke(scope: CoroutineScope) = run()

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
