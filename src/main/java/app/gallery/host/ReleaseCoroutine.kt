package app.gallery.host

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the owner's active item (dataChangesFlow) with a [RequestCollector] of kind 0.
 */
class ReleaseCoroutine(
    private val owner: GalleryPlatformView,
) : suspend (CoroutineScope) -> Unit {
    /** The coroutine-body form Java starts (the continuation is unused). */
    constructor(owner: GalleryPlatformView, continuation: Continuation<*>?) : this(owner)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Suspends while dataChangesFlow keeps emitting; cancel the caller to stop collecting.
        owner.dataChangesFlow.collect(RequestCollector(owner, 0))
    }
}
