package app.gallery.host

/**
 * Emits a [Volume] command with the given value to the player manager's command flow.
 */
class SpeedCoroutine(
    private val owner: VideoPlayerManager,
    private val speed: Double?,
) {
    suspend fun run() {
        // A null speed is passed to Volume unchanged.
        owner.playerFlow.emit(Volume(speed))
    }
}
