package app.gallery.host

import app.messages.codec.GalleryMetadata

/**
 * Takes the Dart end's answer to the metadata question of a gallery view (kind 0) and applies it:
 * the page count reaches the view's adapter, which then redraws its pages. [current] is the
 * creation map the question was sent for. A failed answer leaves the pages as they are.
 */
class MetadataHandler(
    private val host: GalleryPlatformView,
    private val kind: Int,
    private val current: Map<*, *>,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        val metadata = result.getOrNull() as GalleryMetadata? ?: return
        host.adapter.currentData = metadata
        host.adapter.notifyDataSetChanged()
    }
}
