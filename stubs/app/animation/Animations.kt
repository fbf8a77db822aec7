// A stand-in of a zoom-image engine's animation parts, for app/animation (the zoom jobs): the
// animation spec, the frame updates and end/cancel handlers of ViewFloatAnimator, the offset reset
// that resetOffsetJob collects with, and the jobs' log messages.
package app.animation

import android.view.animation.Interpolator
import animator.ViewFloatAnimator
import geometry.Geometry
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.FlowCollector
import transform.OffsetValue
import transform.ScaleFactorValue
import transform.ScaleFactors
import transform.TransformValue

class AnimationSpec(val durationMillis: Long, val interpolator: Interpolator)

private fun lerp(start: Float, end: Float, fraction: Float): Float = start + (end - start) * fraction

/** Moves the user transform from [start] to [end] as the animated value goes from 0 to 1. */
class TransformUpdate(
    private val start: TransformValue,
    private val end: TransformValue,
    private val model: MapViewModel,
    kind: Int,
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        model.userTransformMutable.value = TransformValue(
            ScaleFactors.of(
                lerp(ScaleFactorValue.scaleX(start.scale), ScaleFactorValue.scaleX(end.scale), fraction),
                lerp(ScaleFactorValue.scaleY(start.scale), ScaleFactorValue.scaleY(end.scale), fraction),
            ),
            Geometry.offset(
                lerp(OffsetValue.x(start.offset), OffsetValue.x(end.offset), fraction),
                lerp(OffsetValue.y(start.offset), OffsetValue.y(end.offset), fraction),
            ),
        )
        model.refreshTransform()
    }
}

/**
 * Moves the total scale from [from] to [to] about [centroid] (a container point) as the animated
 * value goes from 0 to 1.
 */
class RollbackScaleUpdate(
    private val from: Float,
    private val to: Float,
    private val model: MapViewModel,
    private val centroid: Long,
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        val user = model.userTransformMutable.value
        val baseScale = ScaleFactorValue.scaleX(model.baseTransformState.value.scale)
        val userScale = lerp(from, to, fraction) / baseScale
        val offset = Geometry.scaleUserOffset(
            ScaleFactorValue.scaleX(user.scale), user.offset, userScale, centroid, OffsetValue.UNSPECIFIED,
        )
        model.userTransformMutable.value = TransformValue(
            ScaleFactors.of(userScale, userScale),
            MapViewModel.coerceUserOffset(model, offset, userScale),
        )
        model.refreshTransform()
    }
}

/** At an animation's end: the model goes idle and the waiting job resumes. */
class TransformAnimationEnd(
    private val animationType: Int,
    private val model: MapViewModel,
    private val continuation: CancellableContinuation<Unit>,
) : () -> Unit {
    override fun invoke() {
        if (model.animationState.value == animationType) {
            model.animationState.value = 0
        }
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}

/** When the waiting job is cancelled: stops its animator. */
class AnimationCanceller(private val animator: ViewFloatAnimator, kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        animator.stop()
    }
}

/** Keeps the user offset within bounds whenever the followed state changes. */
class StateCollector(private val model: MapViewModel, kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        model.refreshTransform()
        val user = model.userTransformMutable.value
        val offset = MapViewModel.coerceUserOffset(model, user.offset, ScaleFactorValue.scaleX(user.scale))
        model.userTransformMutable.value = TransformValue.copyWith(user, user.scale, offset, 0)
        model.refreshTransform()
    }
}

data class ScaleLogMessage(
    val askedUserScale: Float,
    val currentUserScale: Float,
    val targetUserScale: Float,
    val scaledOffset: Long,
    val currentOffset: Long,
    val targetOffset: Long,
    val targetScale: Float,
    val contentPoint: Long,
    val animated: Boolean,
    val touchPoint: Long,
    val startTransform: TransformValue,
    val endTransform: TransformValue,
) {
    override fun toString(): String =
        "scale to $targetScale at (${contentPoint shr 32}, ${contentPoint.toInt()}) (animated=$animated): user scale " +
            "$currentUserScale -> $targetUserScale (asked $askedUserScale), offset ${OffsetValue(currentOffset)} -> " +
            "${OffsetValue(scaledOffset)} -> ${OffsetValue(targetOffset)}, point ${OffsetValue(touchPoint)}, " +
            "$startTransform -> $endTransform"
}

data class RollbackLogMessage(val centroid: OffsetValue?, val currentScale: Float, val targetScale: Float) {
    override fun toString(): String = "rollback scale $currentScale -> $targetScale about ${centroid ?: "centre"}"
}
