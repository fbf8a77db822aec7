package app.gallery.host

import android.view.View
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlin.coroutines.Continuation

/**
 * Waits for the page's media, publishes it as the active media when this page is the
 * bound one, and shows either the image or the video player accordingly.
 */
class PlayerViewUpdater(
    private val owner: PageViewHolder,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    /** The coroutine-body form Java starts (the continuation is unused). */
    constructor(owner: PageViewHolder, index: Int, continuation: Continuation<*>?) : this(owner, index)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val bindingPosition = owner.bindingPosition()
        owner.isPlaying = index == bindingPosition
        // Reads the current value first so existing media needs no wait; otherwise suspends until
        // a non-null media arrives.
        val currentMedia = owner.currentMedia.value ?: owner.currentMedia.first { it != null }!!

        if (owner.isPlaying) {
            owner.activeMedia.value = currentMedia
        }

        // A page that is not bound shows only its image, even for video, and detaches the player.
        val shouldShowVideo = owner.isPlaying && currentMedia.isVideo
        owner.imageView.visibility = if (!shouldShowVideo) View.VISIBLE else View.GONE
        val playerView: PlayerView = owner.playerView
        playerView.visibility = if (shouldShowVideo) View.VISIBLE else View.GONE
        playerView.player = if (shouldShowVideo) owner.exoPlayerHolder.value else null
    }
}
