package app.gallery.host

/**
 * Collects the owner's prepare requests with a [RequestCollector] of kind 1.
 */
class PrepareCoroutine(
    private val owner: GalleryPlatformView,
) {
    suspend fun run() {
        // Suspends while prepareRequests keeps emitting; cancel the caller to stop collecting.
        owner.prepareRequests.collect(RequestCollector(owner, 1))
    }
}
