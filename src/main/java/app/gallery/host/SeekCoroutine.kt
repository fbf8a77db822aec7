package app.gallery.host

/**
 * Emits a seek command with the given position to the player manager's command flow.
 */
class SeekCoroutine(
    private val owner: VideoPlayerManager,
    private val position: Long,
) {
    suspend fun run() {
        // The position is forwarded unchanged, with no range check here.
        owner.playerFlow.emit(Duration(position))
    }
}
