package app.gallery.host

import android.net.Uri
import androidx.media3.common.MediaItem
import app.messages.codec.GalleryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Collects one of the view's flows on the main thread, inside the collecting job, so that the
 * view's dispose cancels a command still running. Kind 1 moves the pager to each page
 * ([SeekContinuation]), kind 2 applies each command to the player ([SkipCommandHandler]), and kind 0
 * loads each active item into the player when it is a video, or stops the player when it is not.
 */
class RequestCollector(
    private val owner: GalleryPlatformView,
    private val kind: Int,
) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) = withContext(Dispatchers.Main) {
        when (kind) {
            1 -> (SeekContinuation(owner, value as Long, null) as suspend CoroutineScope.() -> Unit)(this)
            2 -> (SkipCommandHandler(value as PlayerValue, owner, null) as suspend CoroutineScope.() -> Unit)(this)
            else -> load(value as GalleryItem?)
        }
    }

    private fun load(item: GalleryItem?) {
        if (item == null || !item.isVideo) {
            owner.videoUri = null
            owner.getPlayer()?.stop()
            return
        }
        val uri = Uri.parse(item.source)
        owner.videoUri = uri
        val player = owner.exoPlayerHolder.value
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        player.play()
    }
}
