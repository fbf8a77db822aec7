package app.plugin

import app.gallery.host.GalleryPlatformView

/**
 * Takes the Dart end's answer to a gallery view's question (kind 2: its initialVolume) and applies
 * it to the view's player. A failed or null answer leaves the player as it is (muted).
 */
class ViewCallback(
    private val view: GalleryPlatformView,
    private val kind: Int,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        val volume = result.getOrNull() as Double? ?: return
        view.getPlayer()?.volume = volume.toFloat()
    }
}
