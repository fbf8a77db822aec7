package app.messages.codec

import io.flutter.plugin.common.BasicMessageChannel

/**
 * The reply of one message on a host API channel; it goes back to Dart through the channel's codec.
 */
typealias BinaryReply = BasicMessageChannel.Reply<Any?>
