package app.messages.channel

import io.flutter.plugin.common.BasicMessageChannel

/**
 * Takes the reply to a message: from Dart for a message the host sent, or the host's own answer
 * to a message from Dart. The channel calls [reply], which hands the value to [onReply].
 */
fun interface ReplyCallback : BasicMessageChannel.Reply<Any?> {
    fun onReply(response: Any?)

    override fun reply(reply: Any?) = onReply(reply)
}
