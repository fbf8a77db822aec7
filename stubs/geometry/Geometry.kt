// A stand-in of a zoom-image engine's geometry helpers, for app/animation (the zoom jobs).
// Offsets, sizes and scale factors are packed as in the transform package; all positions are in
// container pixels unless named otherwise.
package geometry

import android.graphics.Point
import android.view.View
import content.ContentAlignment
import content.ContentScaleMode
import kotlin.math.roundToInt
import measure.Measures
import transform.OffsetValue
import transform.ScaleFactorValue
import transform.SizeValue
import transform.firstInt
import transform.packFloats
import transform.secondInt

object Geometry {
    fun offset(x: Float, y: Float): Long = packFloats(x, y)

    /** [alignment] as seen in [layoutDirection]: right to left mirrors the horizontal bias. */
    fun withLayoutDirection(alignment: ContentAlignment, layoutDirection: Int): ContentAlignment =
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            alignment.copy(horizontalBias = -alignment.horizontalBias)
        } else {
            alignment
        }

    fun scaleOffset(offset: Long, scaleFactor: Long): Long = offset(
        OffsetValue.x(offset) * ScaleFactorValue.scaleX(scaleFactor),
        OffsetValue.y(offset) * ScaleFactorValue.scaleY(scaleFactor),
    )

    /**
     * Where the point [offset] of content of [size] lands when the content is turned clockwise
     * by [rotation] degrees (a multiple of 90) and moved back to the origin.
     */
    fun rotateInSpace(rotation: Int, offset: Long, size: Long): Long {
        val x = OffsetValue.x(offset)
        val y = OffsetValue.y(offset)
        val width = SizeValue.width(size)
        val height = SizeValue.height(size)
        return when (((rotation % 360) + 360) % 360) {
            90 -> offset(height - y, x)
            180 -> offset(width - x, height - y)
            270 -> offset(y, width - x)
            else -> offset
        }
    }

    /**
     * The top-left corner, in whole pixels, of content of [contentSize] placed in a container of
     * [containerSize] (both packed int sizes) by [contentScale] and [alignment].
     */
    fun contentBaseOffset(
        containerSize: Long,
        contentSize: Long,
        contentScale: ContentScaleMode,
        alignment: ContentAlignment,
    ): Point {
        val scale = contentScale.scaleFactor(Measures.toSize(contentSize), Measures.toSize(containerSize))
        val freeWidth = firstInt(containerSize) - firstInt(contentSize) * ScaleFactorValue.scaleX(scale)
        val freeHeight = secondInt(containerSize) - secondInt(contentSize) * ScaleFactorValue.scaleY(scale)
        return Point(
            (freeWidth / 2f * (1f + alignment.horizontalBias)).roundToInt(),
            (freeHeight / 2f * (1f + alignment.verticalBias)).roundToInt(),
        )
    }

    /**
     * The user offset that keeps [centroid] (a container point) still while the user scale goes
     * from [currentScale] with [currentOffset] to [targetScale], then moved by [pan] when given.
     * Without a centroid the content scales about the container's origin.
     */
    fun scaleUserOffset(currentScale: Float, currentOffset: Long, targetScale: Float, centroid: Long, pan: Long): Long {
        val ratio = targetScale / currentScale
        var offset = if (OffsetValue.isSpecified(centroid)) {
            offset(
                OffsetValue.x(centroid) - (OffsetValue.x(centroid) - OffsetValue.x(currentOffset)) * ratio,
                OffsetValue.y(centroid) - (OffsetValue.y(centroid) - OffsetValue.y(currentOffset)) * ratio,
            )
        } else {
            OffsetValue.times(currentOffset, ratio)
        }
        if (OffsetValue.isSpecified(pan)) {
            offset = OffsetValue.plus(offset, pan)
        }
        return offset
    }
}
