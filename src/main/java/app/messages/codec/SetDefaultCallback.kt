package app.messages.codec

import io.flutter.plugin.common.MessageCodec

/** The companion of the [Request] API: the codec its channels use, handed to ApiSetup.setUp. */
object SetDefaultCallback {
    val codec: MessageCodec<Any?> by lazy { GalleryCodec }
}
