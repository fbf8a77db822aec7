package app.gallery.host

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The Dart end's player commands (served by StorageHandler) turned into the three flows a
 * gallery view collects: [counter] (each change re-sends the metadata), [positionFlow] (pages the
 * pager moves to) and [playerFlow] (commands applied to the player).
 */
class VideoPlayerManager {
    val counter = MutableStateFlow(0)
    val positionFlow = MutableSharedFlow<Long>()
    val playerFlow = MutableSharedFlow<PlayerValue>()

    suspend fun setPosition(position: Long) = PositionCoroutine(this, position).run()

    suspend fun setSpeed(volume: Double?) = SpeedCoroutine(this, volume).run()

    suspend fun stop() = StopCoroutine(this).run()

    suspend fun reset() = ResetCoroutine(this).run()

    suspend fun togglePosition(position: Long) = SeekCoroutine(this, position).run()
}
