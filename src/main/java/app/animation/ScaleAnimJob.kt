package app.animation

import android.view.animation.BaseInterpolator
import animator.ViewFloatAnimator
import content.ContentAlignment
import content.ContentScaleMode
import geometry.Geometry
import kotlinx.coroutines.suspendCancellableCoroutine
import measure.Measures
import transform.IntSizeValue
import transform.LogLevel
import transform.OffsetValue
import transform.ScaleFactorValue
import transform.ScaleFactors
import transform.TransformValue

/**
 * Sets the user transform to scaleFactor around initialLocation. It animates when setNewLocation
 * is true and applies at once otherwise. Returns false, changing nothing, when either size is
 * empty.
 */
internal suspend fun MapViewModel.scaleAnimJob(
    scaleFactor: Float,
    initialLocation: Long,
    setNewLocation: Boolean,
    spec: AnimationSpec?,
): Boolean {
    val source = (containerSizeState.value as IntSizeValue)
        .takeIf { Measures.isNotEmpty(it.packed) } ?: return false
    val target = (contentSizeState.value as IntSizeValue)
        .takeIf { Measures.isNotEmpty(it.packed) } ?: return false
    val mappedEndAnchor = baseTransformState.value as TransformValue
    val userTransforms = userTransformState
    val endAnchor = userTransforms.value as TransformValue
    val contentScale = contentScaleState.value as ContentScaleMode
    val alignment = alignmentState.value as ContentAlignment
    stopAnimation("scale")
    val baseScale = ScaleFactorValue.scaleX(mappedEndAnchor.scale)
    // scaleFactor is relative to the base scale; for example, 4 over a base of 2 asks for a user
    // scale of 2 before coercion.
    val sourceMappedScaleFactor = scaleFactor / baseScale
    val initialMappedScaleFactor = MapViewModel.coerceUserScale(this, sourceMappedScaleFactor)
    val targetMappedScaleFactor = ScaleFactorValue.scaleX(endAnchor.scale)
    val layoutDirection = view.layoutDirection
    val resolvedAlignment = Geometry.withLayoutDirection(alignment, layoutDirection)
    // The location packs x into the high and y into the low 32 bits.
    val contentPoint = Geometry.offset(
        (initialLocation shr 32).toInt().toFloat(),
        (initialLocation and 0xffffffffL).toInt().toFloat(),
    )
    val containerSize = source.packed
    val currentOffset = endAnchor.offset
    // The content point is mapped through content scale and alignment, then the current user scale
    // and offset. It stays unspecified if either size is empty.
    val position = if (!Measures.isEmpty(containerSize) && !Measures.isEmpty(target.packed)) {
        val contentSize = target.packed
        val scaledPoint = if (!Measures.isEmpty(containerSize) && !Measures.isEmpty(contentSize)) {
            val rotatedContentSize = Measures.rotate(contentSize, 0)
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
            OffsetValue.plus(OffsetValue.times(scaledPoint, targetMappedScaleFactor), currentOffset)
        }
    } else {
        OffsetValue.UNSPECIFIED
    }
    val currentScale = ScaleFactorValue.scaleX(endAnchor.scale)
    val unspecified = OffsetValue.UNSPECIFIED
    val offsetFromScale = Geometry.scaleUserOffset(currentScale, endAnchor.offset, initialMappedScaleFactor, position, unspecified)
    // The offset is coerced for the new scale, not the current one.
    val endPosition = MapViewModel.coerceUserOffset(this, offsetFromScale, initialMappedScaleFactor)
    // Copy of the user transform with the new scale and offset.
    val anchor = TransformValue.copyWith(
        endAnchor,
        ScaleFactors.of(initialMappedScaleFactor, initialMappedScaleFactor),
        endPosition,
        28,
    )
    val scaleState = ScaleLogMessage(
        sourceMappedScaleFactor,
        targetMappedScaleFactor,
        initialMappedScaleFactor,
        offsetFromScale,
        currentOffset,
        endPosition,
        scaleFactor,
        initialLocation,
        setNewLocation,
        position,
        endAnchor,
        anchor,
    )
    logger.log(LogLevel.Debug, scaleState)
    if (setNewLocation) {
        val animationType = 1
        // An explicit spec overrides the default from animationSpecState.
        val delta = if (spec != null) {
            spec
        } else {
            (animationSpecState.value as AnimationSpec)
        }
        // Read again rather than reusing endAnchor, which was read before stopAnimation.
        val start = (userTransforms.value as TransformValue)
        suspendCancellableCoroutine<Unit> { continuation ->
            val duration = delta.durationMillis
            val update = TransformUpdate(start, anchor, this, 0)
            val end = TransformAnimationEnd(animationType, this, continuation)
            val interpolator = delta.interpolator as BaseInterpolator
            val targetView = view
            val animator = ViewFloatAnimator(targetView, 0.0f, 1.0f, duration, interpolator, update, end)
            currentAnimator = animator
            animationState.value = animationType
            if (!animator.running) {
                animator.running = true
                val delay = 0L
                animator.startTime = System.currentTimeMillis() + delay
                targetView.postDelayed(animator.frameRunnable, delay)
            }
            continuation.invokeOnCancellation(AnimationCanceller(animator, 0))
        }
    } else {
        // Without animation, the target is written directly and the transform is refreshed once.
        userTransformMutable.value = anchor
        refreshTransform()
    }
    // Also true when the transform was applied without animating.
    return true
}
