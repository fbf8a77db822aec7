package app.gallery.host

/**
 * Collects the owner's pause requests with a [RequestCollector] of kind 2.
 */
class PauseCoroutine(
    private val owner: GalleryPlatformView,
) {
    suspend fun run() {
        // Suspends while pauseRequests keeps emitting; cancel the caller to stop collecting.
        owner.pauseRequests.collect(RequestCollector(owner, 2))
    }
}
