package app.util

import coil3.size.Scale
import coil3.size.Size
import coil3.size.pxOrElse
import kotlin.math.min
import kotlin.math.roundToInt

/** Static helpers of the app's other packages. */
object EnvelopeFactory {
    /**
     * The size an image of [srcWidth] x [srcHeight] pixels is decoded to for the requested [size],
     * packed with the width in the high 32 bits and the height in the low 32. An undefined side
     * follows the other one at the image's aspect ratio (both undefined: the image's own size);
     * the result is then shrunk, keeping its aspect ratio, to fit the defined sides of [maxSize].
     * [scale] (fill or fit) does not change the target, only how the decoder samples towards it.
     */
    @JvmStatic
    fun measure(srcWidth: Int, srcHeight: Int, size: Size, scale: Scale, maxSize: Size): Long {
        val requestedWidth = size.width.pxOrElse { -1 }
        val requestedHeight = size.height.pxOrElse { -1 }
        var width: Double
        var height: Double
        if (requestedWidth < 0 && requestedHeight < 0) {
            width = srcWidth.toDouble()
            height = srcHeight.toDouble()
        } else if (requestedHeight < 0) {
            width = requestedWidth.toDouble()
            height = srcHeight * width / srcWidth
        } else if (requestedWidth < 0) {
            height = requestedHeight.toDouble()
            width = srcWidth * height / srcHeight
        } else {
            width = requestedWidth.toDouble()
            height = requestedHeight.toDouble()
        }
        val maxWidth = maxSize.width.pxOrElse { Int.MAX_VALUE }
        val maxHeight = maxSize.height.pxOrElse { Int.MAX_VALUE }
        val multiplier = min(maxWidth / width, maxHeight / height)
        if (multiplier < 1.0) {
            width *= multiplier
            height *= multiplier
        }
        val packedWidth = width.roundToInt().coerceAtLeast(1).toLong()
        val packedHeight = height.roundToInt().coerceAtLeast(1).toLong()
        return (packedWidth shl 32) or (packedHeight and 0xffffffffL)
    }
}
