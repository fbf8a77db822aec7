package app.gallery.host

/**
 * Collects the owner's release requests with a [RequestCollector] of kind 0.
 */
class ReleaseCoroutine(
    private val owner: GalleryPlatformView,
) {
    suspend fun run() {
        // Suspends while releaseRequests keeps emitting; cancel the caller to stop collecting.
        owner.releaseRequests.collect(RequestCollector(owner, 0))
    }
}
