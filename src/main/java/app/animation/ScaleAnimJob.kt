/*
 * Builds a user transform that reaches an absolute scale around a given content point, then either
 * animates to it with a view-driven float animator or writes it straight into the user transform
 * state. The requested scale is divided by the base scale and clamped. The content point is mapped
 * through content scaling and alignment into container space, then through the current user
 * transform, to get a touch point. The offset is rescaled around that touch point and clamped.
 * When animating, the animator is stored as the current one, the animation state is set, and a
 * cancellation handler is attached to the suspended coroutine.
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
import transform.ScaleFactors
import transform.TransformValue

/**
 * Sets the user transform to scaleFactor around initialLocation. It animates when animated
 * is true and applies at once otherwise. Returns false, changing nothing, when either size is
 * empty.
 */
internal suspend fun MapViewModel.scaleAnimJob(
    scaleFactor: Float,
    initialLocation: Long,
    animated: Boolean,
    spec: AnimationSpec?,
): Boolean {
    // Both sizes are checked before anything else, so an early false also leaves any running
    // animation untouched.
    val container = containerSizeState.value
        .takeIf { Measures.isNotEmpty(it.packed) } ?: return false
    val content = contentSizeState.value
        .takeIf { Measures.isNotEmpty(it.packed) } ?: return false
    val baseTransform = baseTransformState.value
    val userTransforms = userTransformState
    val userTransform = userTransforms.value
    val contentScale = contentScaleState.value
    val alignment = alignmentState.value
    // Any running animation is stopped before the new target is computed and installed.
    stopAnimation("scale")
    val baseScale = ScaleFactorValue.scaleX(baseTransform.scale)
    // scaleFactor is an overall scale, so the base part is divided out; for example, 3.0 over a
    // base of 1.5 asks for a user scale of 2.0, which coerceUserScale may then clamp.
    val askedUserScale = scaleFactor / baseScale
    val targetUserScale = MapViewModel.coerceUserScale(this, askedUserScale)
    val currentUserScale = ScaleFactorValue.scaleX(userTransform.scale)
    val layoutDirection = view.layoutDirection
    // The alignment is resolved against the view's layout direction before it feeds the base
    // offset.
    val resolvedAlignment = Geometry.withLayoutDirection(alignment, layoutDirection)
    // The location packs x into the high and y into the low 32 bits.
    val contentPoint = Geometry.offset(
        (initialLocation shr 32).toInt().toFloat(),
        (initialLocation and 0xffffffffL).toInt().toFloat(),
    )
    val containerSize = container.packed
    val currentOffset = userTransform.offset
    // touchPoint is the content point in container coordinates under the current user transform;
    // if any size check here fails, it stays UNSPECIFIED.
    val touchPoint = if (!Measures.isEmpty(containerSize) && !Measures.isEmpty(content.packed)) {
        val contentSize = content.packed
        val scaledPoint = if (!Measures.isEmpty(containerSize) && !Measures.isEmpty(contentSize)) {
            val rotatedContentSize = Measures.rotate(contentSize, 0)
            // The point is scaled by the content-scale factor for these sizes, then shifted by the
            // aligned base offset of the content inside the container.
            val pointOffset = Geometry.scaleOffset(
                Geometry.rotateInSpace(0, contentPoint, Measures.toSize(contentSize)),
                contentScale.scaleFactor(Measures.toSize(rotatedContentSize), Measures.toSize(containerSize)),
            )
            val baseOffset = Geometry.contentBaseOffset(containerSize, rotatedContentSize, contentScale, resolvedAlignment)
            OffsetValue.plus(pointOffset, Geometry.offset(baseOffset.x.toFloat(), baseOffset.y.toFloat()))
        } else {
            OffsetValue.UNSPECIFIED
        }
        if (Measures.isEmpty(containerSize)) {
            OffsetValue.UNSPECIFIED
        } else {
            // The current user transform is applied as point times user scale plus user offset;
            // for example, (100, 50) at scale 2 with offset (-30, 10) gives (170, 110).
            OffsetValue.plus(OffsetValue.times(scaledPoint, currentUserScale), currentOffset)
        }
    } else {
        OffsetValue.UNSPECIFIED
    }
    val currentScale = ScaleFactorValue.scaleX(userTransform.scale)
    val unspecified = OffsetValue.UNSPECIFIED
    // The offset is recomputed for the target scale around touchPoint, then clamped for that
    // scale.
    val scaledOffset = Geometry.scaleUserOffset(currentScale, userTransform.offset, targetUserScale, touchPoint, unspecified)
    val targetOffset = MapViewModel.coerceUserOffset(this, scaledOffset, targetUserScale)
    // Copy of the user transform with the new scale and offset.
    val targetTransform = TransformValue.copyWith(
        userTransform,
        ScaleFactors.of(targetUserScale, targetUserScale),
        targetOffset,
        28,
    )
    val logMessage = ScaleLogMessage(
        askedUserScale,
        currentUserScale,
        targetUserScale,
        scaledOffset,
        currentOffset,
        targetOffset,
        scaleFactor,
        initialLocation,
        animated,
        touchPoint,
        userTransform,
        targetTransform,
    )
    logger.log(LogLevel.Debug, logMessage)
    // An explicit spec overrides the model's stored animation spec.
    if (animated) {
        val animationType = 1
        val animationSpec = if (spec != null) {
            spec
        } else {
            animationSpecState.value
        }
        // Read again rather than reusing userTransform, which was read before stopAnimation.
        val start = userTransforms.value
        suspendCancellableCoroutine<Unit> { continuation ->
            val duration = animationSpec.durationMillis
            // The animator drives a fraction from 0 to 1 over the spec's duration, and
            // TransformUpdate is given the start and target transforms.
            val update = TransformUpdate(start, targetTransform, this, 0)
            val end = TransformAnimationEnd(animationType, this, continuation)
            // The interpolator must be a BaseInterpolator, or this cast throws ClassCastException.
            val interpolator = animationSpec.interpolator as BaseInterpolator
            val targetView = view
            val animator = ViewFloatAnimator(targetView, 0.0f, 1.0f, duration, interpolator, update, end)
            // Storing the animator and setting the state to type 1 records this as the running
            // animation.
            currentAnimator = animator
            animationState.value = animationType
            // The running flag guards against posting the frame runnable twice; startTime is
            // stamped just before the first post.
            if (!animator.running) {
                animator.running = true
                val delay = 0L
                animator.startTime = System.currentTimeMillis() + delay
                targetView.postDelayed(animator.frameRunnable, delay)
            }
            // If the coroutine is cancelled, the animator is handed to AnimationCanceller.
            continuation.invokeOnCancellation(AnimationCanceller(animator, 0))
        }
    } else {
        // Without animation, the target is written at once and refreshTransform applies it.
        userTransformMutable.value = targetTransform
        refreshTransform()
    }
    // In the animated case this is reached only after the continuation resumes; cancellation
    // throws instead.
    return true
}
