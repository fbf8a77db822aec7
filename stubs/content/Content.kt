// A stand-in of a zoom-image engine's content placement types, for app/animation (the zoom jobs):
// how the content is scaled into the container and where it is aligned.
package content

import kotlin.math.max
import kotlin.math.min
import transform.ScaleFactors
import transform.SizeValue

/** Where the content sits in the container: -1 start/top, 0 centre, 1 end/bottom. */
data class ContentAlignment(val horizontalBias: Float, val verticalBias: Float) {
    companion object {
        val Center = ContentAlignment(0f, 0f)
    }
}

enum class ContentScaleMode {
    /** As large as fits whole. */
    Fit,

    /** As small as covers the container. */
    Crop,

    /** As Fit, but never enlarged. */
    Inside,

    /** Stretched to the container on each axis. */
    FillBounds,

    /** Unscaled. */
    None;

    /** The scale factor (packed) that puts content of [srcSize] into [dstSize] (sizes packed). */
    fun scaleFactor(srcSize: Long, dstSize: Long): Long {
        val scaleX = SizeValue.width(dstSize) / SizeValue.width(srcSize)
        val scaleY = SizeValue.height(dstSize) / SizeValue.height(srcSize)
        val scale = when (this) {
            Fit -> min(scaleX, scaleY)
            Crop -> max(scaleX, scaleY)
            Inside -> min(1f, min(scaleX, scaleY))
            FillBounds -> return ScaleFactors.of(scaleX, scaleY)
            None -> 1f
        }
        return ScaleFactors.of(scale, scale)
    }
}
