package app.gallery.host

/**
 * Emits a [Volume] command with the given value to the player manager's command flow.
 */
class SpeedCoroutine(
    private val owner: VideoPlayerManager,
    private val volume: Double?,
) {
    suspend fun run() {
        // A null volume is passed to Volume unchanged.
        owner.playerFlow.emit(Volume(volume))
    }
}
