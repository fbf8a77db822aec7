package app.animation

import transform.OffsetValue

/**
 * Calls animateTransform with an unspecified offset; userScale and durationMs pass through unchanged.
 */
internal suspend fun MapViewModel.fadeJob(durationMs: Long, userScale: Float) {
    animateTransform(durationMs, OffsetValue.UNSPECIFIED, userScale)
}
