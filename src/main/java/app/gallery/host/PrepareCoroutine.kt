package app.gallery.host

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the owner's prepare requests with a [RequestCollector] of kind 1.
 */
class PrepareCoroutine(
    private val owner: GalleryPlatformView,
) : suspend (CoroutineScope) -> Unit {
    /** The coroutine-body form Java starts (the continuation is unused). */
    constructor(owner: GalleryPlatformView, continuation: Continuation<*>?) : this(owner)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Suspends while pageChangeEvents keeps emitting; cancel the caller to stop collecting.
        owner.pageChangeEvents.collect(RequestCollector(owner, 1))
    }
}
