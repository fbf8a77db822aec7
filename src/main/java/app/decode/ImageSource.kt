package app.decode

import app.factories.ResourceTask
import coil3.ImageLoader
import coil3.decode.DecodeResult
import coil3.decode.Decoder
import coil3.decode.ExifOrientationStrategy
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import kotlinx.coroutines.runInterruptible

/**
 * The app's bitmap decoder for the image loader: decodes with BitmapFactory, applying the EXIF
 * orientation, sampling and density scaling (ResourceTask kind 3).
 */
class ImageSource(
    @JvmField val source: coil3.decode.ImageSource,
    @JvmField val options: Options,
    @JvmField val exifOrientationStrategy: ExifOrientationStrategy,
) : Decoder {
    override suspend fun decode(): DecodeResult = runInterruptible {
        ResourceTask(this, 3).invoke() as DecodeResult
    }

    /** Put ahead of the loader's own decoders, so every fetched image is decoded here. */
    class Factory : Decoder.Factory {
        override fun create(result: SourceFetchResult, options: Options, imageLoader: ImageLoader): Decoder =
            ImageSource(result.source, options, ExifOrientationStrategy.RESPECT_PERFORMANCE)
    }
}
