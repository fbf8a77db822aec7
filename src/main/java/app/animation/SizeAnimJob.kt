package app.animation

import android.view.animation.BaseInterpolator
import animator.ViewFloatAnimator
import geometry.Geometry
import kotlinx.coroutines.suspendCancellableCoroutine
import measure.Measures
import transform.IntSizeValue
import transform.LogLevel
import transform.OffsetValue
import transform.ScaleFactorValue
import transform.SizeValue
import transform.TransformValue

/**
 * Animates the scale back into the min to max range when it lies outside. Returns false without
 * animating when either size is empty or the scale is already in range. Returns true only after
 * the rollback's coroutine resumes.
 */
internal suspend fun MapViewModel.sizeAnimJob(padding: OffsetValue?): Boolean {
    val source = (containerSizeState.value as IntSizeValue).takeIf {
        Measures.isNotEmpty(it.packed)
    } ?: return false
    (contentSizeState.value as IntSizeValue).takeIf {
        Measures.isNotEmpty(it.packed)
    } ?: return false
    val size = (minScaleState.value as Number).toFloat()
    val largestSize = (maxScaleState.value as Number).toFloat()
    val spec = animationSpecState.value as AnimationSpec
    val bounds = transformState.value as TransformValue
    val current = ScaleFactorValue.scaleX(bounds.scale)
    // Scales are compared rounded to two decimals.
    val from = if (Measures.format(current, 2) > Measures.format(largestSize, 2)) {
        largestSize
    } else if (Measures.format(current, 2) < Measures.format(size, 2)) {
        size
    } else {
        null
    }
    if (from != null) {
        logger.log(LogLevel.Debug, RollbackLogMessage(padding, current, from))
        // Without padding, the scale pivots on the container centre; for example, 1080x1920 gives
        // (540, 960).
        val centroid = if (padding != null) {
            padding.packed
        } else {
            val containerSize = Measures.toSize(source.packed)
            Geometry.offset(SizeValue.width(containerSize) / 2.0f, SizeValue.height(containerSize) / 2.0f)
        }
        suspendCancellableCoroutine<Unit> { continuation ->
            val duration = spec.durationMillis
            val update = RollbackScaleUpdate(current, from, this, centroid)
            val end = TransformAnimationEnd(1, this, continuation)
            val interpolator = spec.interpolator as BaseInterpolator
            val targetView = view
            val animator = ViewFloatAnimator(targetView, 0.0f, 1.0f, duration, interpolator, update, end)
            currentAnimator = animator
            animationState.value = 1
            // The running flag keeps the frame runnable from being posted twice; the zero delay
            // starts it on the next frame.
            if (!animator.running) {
                animator.running = true
                val delay = 0L
                animator.startTime = System.currentTimeMillis() + delay
                targetView.postDelayed(animator.frameRunnable, delay)
            }
            continuation.invokeOnCancellation(AnimationCanceller(animator, 1))
        }
    }
    return from != null
}
