package app.messages.codec

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * The Dart end's "GalleryVideoEvents": the host sends it the video player's events on
 * "dev.flutter.pigeon.azari.GalleryVideoEvents.<event>", plus "." and the suffix when the suffix
 * is not empty.
 */
class VideoEventSink(
    @JvmField val binaryMessenger: BinaryMessenger,
    @JvmField val messageChannelSuffix: String = "",
) {
    /** Sends the player's position; [callback] gets Dart's reply (Unit) or the error. */
    fun positionEvent(position: Long, callback: (Result<Any?>) -> Unit) {
        val separatedSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.azari.GalleryVideoEvents.positionEvent$separatedSuffix"
        val channel = BasicMessageChannel(binaryMessenger, channelName, codec.value)
        channel.send(listOf(position), ReplyHandler(callback, channelName, 4))
    }

    companion object {
        /** The codec of this API's channels. */
        @JvmField
        val codec: Lazy<MessageCodec<Any?>> = lazy { GalleryCodec }
    }
}
