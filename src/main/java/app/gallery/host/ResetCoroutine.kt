package app.gallery.host

/**
 * Emits [ResetState] to the player manager's command flow.
 */
class ResetCoroutine(
    private val owner: VideoPlayerManager,
) {
    suspend fun run() {
        // The same ResetState value is emitted on every call.
        owner.playerFlow.emit(
            ResetState,
        )
    }
}
