package app.gallery.host

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the owner's data flow, launching a metadata update for the given media items
 * on every value.
 */
class LoadMediaCoroutine(
    private val owner: GalleryPlatformView,
    private val mediaItems: Map<*, *>,
) : suspend (CoroutineScope) -> Unit {
    /** The coroutine-body form Java starts (the continuation is unused). */
    constructor(owner: GalleryPlatformView, mediaItems: Map<*, *>, continuation: Continuation<*>?) : this(owner, mediaItems)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Emitted values go unused; each one only triggers resending mediaItems.
        owner.metadataChangeEvents.collect(GuardedAction(owner, 0, mediaItems))
    }
}
