package app.gallery.host

/**
 * Emits [StopState] to the player manager's command flow.
 */
class StopCoroutine(
    private val owner: VideoPlayerManager,
) {
    suspend fun run() {
        // The same StopState value is emitted on every call.
        owner.playerFlow.emit(StopState)
    }
}
