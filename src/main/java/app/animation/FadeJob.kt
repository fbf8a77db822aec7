package app.animation

import transform.OffsetValue

/**
 * Calls animateTransform with an unspecified offset; fromDp and durationMs pass through unchanged.
 */
internal suspend fun MapViewModel.fadeJob(durationMs: Long, fromDp: Float) {
    animateTransform(durationMs, OffsetValue.UNSPECIFIED, fromDp)
}
