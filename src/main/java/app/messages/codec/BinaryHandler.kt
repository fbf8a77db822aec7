package app.messages.codec

import io.flutter.plugin.common.BasicMessageChannel

/**
 * The handler of one host API channel: a message from Dart and the reply to answer it with.
 */
typealias BinaryHandler = BasicMessageChannel.MessageHandler<Any?>
