package app.gallery.host

/**
 * Emits the given position to the player manager's position flow.
 */
class PositionCoroutine(
    private val owner: VideoPlayerManager,
    private val positionMs: Long,
) {
    suspend fun run() {
        // Goes to positionFlow, not playerFlow, so command collectors never see it.
        owner.positionFlow.emit(positionMs)
    }
}
