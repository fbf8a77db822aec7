// A stand-in of a zoom-image engine's value types, for app/animation (the zoom jobs): sizes,
// offsets and scale factors packed into a Long (two 32-bit halves, first value high) as the
// engine passes them, and the transform they make up.
package transform

import android.util.Log

internal fun packInts(first: Int, second: Int): Long =
    (first.toLong() shl 32) or (second.toLong() and 0xffffffffL)

internal fun firstInt(packed: Long): Int = (packed shr 32).toInt()

internal fun secondInt(packed: Long): Int = (packed and 0xffffffffL).toInt()

internal fun packFloats(first: Float, second: Float): Long =
    packInts(first.toRawBits(), second.toRawBits())

internal fun firstFloat(packed: Long): Float = Float.fromBits(firstInt(packed))

internal fun secondFloat(packed: Long): Float = Float.fromBits(secondInt(packed))

/** A size in whole pixels: width high, height low. */
data class IntSizeValue(val packed: Long)

/** A point or shift in pixels: x high, y low. */
class OffsetValue(val packed: Long) {
    companion object {
        /** No offset given (both halves NaN). */
        val UNSPECIFIED: Long = packFloats(Float.NaN, Float.NaN)

        fun isSpecified(offset: Long): Boolean = !x(offset).isNaN() && !y(offset).isNaN()

        fun x(offset: Long): Float = firstFloat(offset)

        fun y(offset: Long): Float = secondFloat(offset)

        fun plus(a: Long, b: Long): Long = packFloats(x(a) + x(b), y(a) + y(b))

        fun times(offset: Long, factor: Float): Long = packFloats(x(offset) * factor, y(offset) * factor)
    }

    override fun toString(): String = "(${x(packed)}, ${y(packed)})"
}

/** A size in fractional pixels: width high, height low. */
object SizeValue {
    fun width(size: Long): Float = firstFloat(size)

    fun height(size: Long): Float = secondFloat(size)
}

/** A horizontal and a vertical scale: x high, y low. */
object ScaleFactorValue {
    fun scaleX(scale: Long): Float = firstFloat(scale)

    fun scaleY(scale: Long): Float = secondFloat(scale)
}

object ScaleFactors {
    fun of(scaleX: Float, scaleY: Float): Long = packFloats(scaleX, scaleY)
}

/** Scales a point by [scale] about the origin, then shifts it by [offset]. */
data class TransformValue(val scale: Long, val offset: Long) {
    companion object {
        val IDENTITY = TransformValue(ScaleFactors.of(1f, 1f), packFloats(0f, 0f))

        /**
         * A copy of [transform] with [scale] and [offset]; a set bit of [defaults] keeps the
         * transform's own value instead (bit 0: scale, bit 1: offset).
         */
        fun copyWith(transform: TransformValue, scale: Long, offset: Long, defaults: Int): TransformValue =
            TransformValue(
                if (defaults and 1 != 0) transform.scale else scale,
                if (defaults and 2 != 0) transform.offset else offset,
            )
    }

    override fun toString(): String =
        "TransformValue(scale=${ScaleFactorValue.scaleX(scale)}x${ScaleFactorValue.scaleY(scale)}, " +
            "offset=${OffsetValue(offset)})"
}

enum class LogLevel(val priority: Int) {
    Debug(Log.DEBUG),
}
