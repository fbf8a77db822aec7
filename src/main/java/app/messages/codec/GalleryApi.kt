package app.messages.codec

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * The Dart end's "PlatformGalleryApi": the host sends it gallery events (tap down, network status)
 * on "dev.flutter.pigeon.azari.PlatformGalleryApi.<method>", plus "." and the suffix when the
 * suffix is not empty.
 */
class GalleryApi(
    @JvmField val binaryMessenger: BinaryMessenger,
    @JvmField val messageChannelSuffix: String = "",
) {
    companion object {
        /** The codec of this API's channels. */
        @JvmField
        val codec: Lazy<MessageCodec<Any?>> = lazy { GalleryCodec }
    }
}
