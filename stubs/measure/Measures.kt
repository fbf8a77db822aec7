// A stand-in of a zoom-image engine's size helpers, for app/animation (the zoom jobs). Sizes are
// packed as in transform.IntSizeValue and transform.SizeValue.
package measure

import kotlin.math.roundToLong
import transform.firstInt
import transform.packFloats
import transform.packInts
import transform.secondInt

object Measures {
    fun isEmpty(intSize: Long): Boolean = firstInt(intSize) <= 0 || secondInt(intSize) <= 0

    fun isNotEmpty(intSize: Long): Boolean = !isEmpty(intSize)

    /** The size after turning by [degrees] (a multiple of 90): a quarter turn swaps the sides. */
    fun rotate(intSize: Long, degrees: Int): Long =
        if (degrees % 180 == 0) intSize else packInts(secondInt(intSize), firstInt(intSize))

    fun toSize(intSize: Long): Long = packFloats(firstInt(intSize).toFloat(), secondInt(intSize).toFloat())

    /** [value] rounded to [decimals] decimal places. */
    fun format(value: Float, decimals: Int): Float {
        var factor = 1.0
        repeat(decimals) { factor *= 10.0 }
        return ((value * factor).roundToLong() / factor).toFloat()
    }
}
