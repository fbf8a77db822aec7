/*
 * Rolls the overall scale back into the min–max range when it has drifted outside. It animates
 * from the current scale to the bound it crossed, around a pivot. It returns false without changes
 * when either size is empty or the scale is already in range. Otherwise it suspends on a
 * view-driven animator and returns true once the continuation resumes.
 */
package app.animation

import android.view.animation.BaseInterpolator
import animator.ViewFloatAnimator
import geometry.Geometry
import kotlinx.coroutines.suspendCancellableCoroutine
import measure.Measures
import transform.LogLevel
import transform.OffsetValue
import transform.ScaleFactorValue
import transform.SizeValue

internal suspend fun MapViewModel.sizeAnimJob(centroid: OffsetValue?): Boolean {
    val container = containerSizeState.value.takeIf {
        Measures.isNotEmpty(it.packed)
    } ?: return false
    // The content size value is discarded; it only gates the early return.
    contentSizeState.value.takeIf {
        Measures.isNotEmpty(it.packed)
    } ?: return false
    val minScale = minScaleState.value
    val maxScale = maxScaleState.value
    val spec = animationSpecState.value
    val transform = transformState.value
    val currentScale = ScaleFactorValue.scaleX(transform.scale)
    // Scales are compared rounded to two decimals.
    val targetScale = if (Measures.format(currentScale, 2) > Measures.format(maxScale, 2)) {
        maxScale
    } else if (Measures.format(currentScale, 2) < Measures.format(minScale, 2)) {
        minScale
    } else {
        null
    }
    if (targetScale != null) {
        logger.log(LogLevel.Debug, RollbackLogMessage(centroid, currentScale, targetScale))
        // Without a centroid, the scale pivots on the container centre; for example, 1080x1920 gives
        // (540, 960).
        val pivot = if (centroid != null) {
            centroid.packed
        } else {
            val containerSize = Measures.toSize(container.packed)
            Geometry.offset(SizeValue.width(containerSize) / 2.0f, SizeValue.height(containerSize) / 2.0f)
        }
        suspendCancellableCoroutine<Unit> { continuation ->
            val duration = spec.durationMillis
            // The update receives the current and target scales and the pivot, while the animator
            // runs a fraction from 0 to 1.
            val update = RollbackScaleUpdate(currentScale, targetScale, this, pivot)
            val end = TransformAnimationEnd(1, this, continuation)
            val interpolator = spec.interpolator as BaseInterpolator
            val targetView = view
            val animator = ViewFloatAnimator(targetView, 0.0f, 1.0f, duration, interpolator, update, end)
            currentAnimator = animator
            // The rollback records animation type 1, the same value the scale animation uses.
            animationState.value = 1
            if (!animator.running) {
                animator.running = true
                val delay = 0L
                animator.startTime = System.currentTimeMillis() + delay
                targetView.postDelayed(animator.frameRunnable, delay)
            }
            // If the coroutine is cancelled, the animator is handed to AnimationCanceller.
            continuation.invokeOnCancellation(AnimationCanceller(animator, 1))
        }
    }
    // True only when a rollback animation was run.
    return targetScale != null
}
