package app.gallery.host

/**
 * Collects the owner's data flow, launching a metadata update for the given media items
 * on every value.
 */
class LoadMediaCoroutine(
    private val owner: GalleryPlatformView,
    private val mediaItems: Map<*, *>,
) {
    suspend fun run() {
        // Emitted values go unused; each one only triggers resending mediaItems.
        owner.dataFlow.collect(GuardedAction(owner, 0, mediaItems))
    }
}
