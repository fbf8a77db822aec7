// A stand-in of a zoom-image engine's view model, for app/animation (scaleAnimJob, sizeAnimJob,
// fadeJob, resetOffsetJob). The content (contentSizeState) is placed in the container
// (containerSizeState) by the base transform (content scale and alignment); the user transform
// (the zoom) scales that about the container's origin and shifts it; transformState is the two
// together. minScaleState and maxScaleState bound the total scale. All values are packed as in
// the transform package.
package app.animation

import android.util.Log
import android.view.View
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import animator.ViewFloatAnimator
import content.ContentAlignment
import content.ContentScaleMode
import geometry.Geometry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import measure.Measures
import transform.IntSizeValue
import transform.LogLevel
import transform.OffsetValue
import transform.ScaleFactorValue
import transform.ScaleFactors
import transform.SizeValue
import transform.TransformValue
import kotlin.math.max
import kotlin.math.min

class MapViewModel(val view: View) {
    val containerSizeState = MutableStateFlow(IntSizeValue(0L))
    val contentSizeState = MutableStateFlow(IntSizeValue(0L))
    val contentScaleState = MutableStateFlow(ContentScaleMode.Fit)
    val alignmentState = MutableStateFlow(ContentAlignment.Center)
    val minScaleState = MutableStateFlow(1f)
    val maxScaleState = MutableStateFlow(4f)
    val animationSpecState = MutableStateFlow(AnimationSpec(300L, DecelerateInterpolator()))

    /** 0 while idle, else the type of the running animation (1: scale). */
    val animationState = MutableStateFlow(0)

    val baseTransformState = MutableStateFlow(TransformValue.IDENTITY)
    val userTransformMutable = MutableStateFlow(TransformValue.IDENTITY)
    val userTransformState: StateFlow<TransformValue> = userTransformMutable
    val transformState = MutableStateFlow(TransformValue.IDENTITY)

    /** What resetOffsetJob follows: the container size. */
    val watchedState: StateFlow<IntSizeValue> = containerSizeState

    var currentAnimator: ViewFloatAnimator? = null
    val logger = Logger("MapViewModel")

    /** Stops the running animation, if any, where it is. */
    fun stopAnimation(caller: String) {
        val animator = currentAnimator ?: return
        if (animator.running) {
            logger.log(LogLevel.Debug, "stopAnimation: $caller")
            animator.stop()
        }
    }

    /** Places the content in the container anew and combines that with the user transform. */
    fun refreshTransform() {
        val containerSize = containerSizeState.value.packed
        val contentSize = contentSizeState.value.packed
        val base = if (Measures.isNotEmpty(containerSize) && Measures.isNotEmpty(contentSize)) {
            val scale = contentScaleState.value.scaleFactor(Measures.toSize(contentSize), Measures.toSize(containerSize))
            val alignment = Geometry.withLayoutDirection(alignmentState.value, view.layoutDirection)
            val corner = Geometry.contentBaseOffset(containerSize, contentSize, contentScaleState.value, alignment)
            TransformValue(scale, Geometry.offset(corner.x.toFloat(), corner.y.toFloat()))
        } else {
            TransformValue.IDENTITY
        }
        baseTransformState.value = base
        val user = userTransformMutable.value
        transformState.value = TransformValue(
            ScaleFactors.of(
                ScaleFactorValue.scaleX(base.scale) * ScaleFactorValue.scaleX(user.scale),
                ScaleFactorValue.scaleY(base.scale) * ScaleFactorValue.scaleY(user.scale),
            ),
            Geometry.offset(
                OffsetValue.x(base.offset) * ScaleFactorValue.scaleX(user.scale) + OffsetValue.x(user.offset),
                OffsetValue.y(base.offset) * ScaleFactorValue.scaleY(user.scale) + OffsetValue.y(user.offset),
            ),
        )
        view.invalidate()
    }

    /**
     * Animates the user scale to [userScale] (coerced into range) about [centroid], a container
     * point (its centre when unspecified), over [durationMs].
     */
    suspend fun animateTransform(durationMs: Long, centroid: Long, userScale: Float) {
        stopAnimation("animateTransform")
        val start = userTransformMutable.value
        val containerSize = Measures.toSize(containerSizeState.value.packed)
        val pivot = if (OffsetValue.isSpecified(centroid)) {
            centroid
        } else {
            Geometry.offset(SizeValue.width(containerSize) / 2f, SizeValue.height(containerSize) / 2f)
        }
        val targetScale = coerceUserScale(this, userScale)
        val offset = Geometry.scaleUserOffset(
            ScaleFactorValue.scaleX(start.scale), start.offset, targetScale, pivot, OffsetValue.UNSPECIFIED,
        )
        val end = TransformValue(ScaleFactors.of(targetScale, targetScale), coerceUserOffset(this, offset, targetScale))
        val spec = animationSpecState.value
        suspendCancellableCoroutine<Unit> { continuation ->
            val animator = ViewFloatAnimator(
                view, 0f, 1f, durationMs, spec.interpolator as BaseInterpolator,
                TransformUpdate(start, end, this, 0), TransformAnimationEnd(1, this, continuation),
            )
            currentAnimator = animator
            animationState.value = 1
            animator.running = true
            animator.startTime = System.currentTimeMillis()
            view.postDelayed(animator.frameRunnable, 0L)
            continuation.invokeOnCancellation(AnimationCanceller(animator, 0))
        }
    }

    /** Writes log messages at or above Log's level for [tag]. */
    class Logger(private val tag: String) {
        fun log(level: LogLevel, message: Any) {
            if (Log.isLoggable(tag, level.priority)) {
                Log.println(level.priority, tag, message.toString())
            }
        }
    }

    companion object {
        /** [userScale] kept so that the total scale stays within the min and max scale. */
        fun coerceUserScale(model: MapViewModel, userScale: Float): Float {
            val baseScale = ScaleFactorValue.scaleX(model.baseTransformState.value.scale)
            if (baseScale <= 0f) return userScale
            val low = model.minScaleState.value / baseScale
            val high = max(low, model.maxScaleState.value / baseScale)
            return userScale.coerceIn(low, high)
        }

        /**
         * [offset] kept, at [userScale], so that content wider (taller) than the container covers
         * it and narrower (shorter) content stays inside it.
         */
        fun coerceUserOffset(model: MapViewModel, offset: Long, userScale: Float): Long {
            val containerSize = model.containerSizeState.value.packed
            val contentSize = model.contentSizeState.value.packed
            if (Measures.isEmpty(containerSize) || Measures.isEmpty(contentSize)) return offset
            val base = model.baseTransformState.value
            val container = Measures.toSize(containerSize)
            val content = Measures.toSize(contentSize)
            val left = OffsetValue.x(base.offset) * userScale
            val top = OffsetValue.y(base.offset) * userScale
            val width = SizeValue.width(content) * ScaleFactorValue.scaleX(base.scale) * userScale
            val height = SizeValue.height(content) * ScaleFactorValue.scaleY(base.scale) * userScale
            val x = coerceSide(OffsetValue.x(offset), -left, SizeValue.width(container) - left - width)
            val y = coerceSide(OffsetValue.y(offset), -top, SizeValue.height(container) - top - height)
            return Geometry.offset(x, y)
        }

        private fun coerceSide(value: Float, a: Float, b: Float): Float = value.coerceIn(min(a, b), max(a, b))
    }
}
