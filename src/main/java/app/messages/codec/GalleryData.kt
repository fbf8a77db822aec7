package app.messages.codec

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * The Dart end's "FlutterGalleryData": the host asks it for the gallery's pages (atIndex,
 * metadata, initialVolume) and tells it the current page (setCurrentIndex), on
 * "dev.flutter.pigeon.azari.FlutterGalleryData.<method>", plus "." and the suffix when the suffix
 * is not empty.
 */
class GalleryData(
    @JvmField val binaryMessenger: BinaryMessenger,
    @JvmField val messageChannelSuffix: String = "",
) {
    companion object {
        /** The codec of this API's channels. */
        @JvmField
        val codec: Lazy<MessageCodec<Any?>> = lazy { GalleryCodec }
    }
}
