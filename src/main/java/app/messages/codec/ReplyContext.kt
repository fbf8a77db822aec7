package app.messages.codec

import io.flutter.plugin.common.BasicMessageChannel

/**
 * The deferred reply of a host API call that answers later: [callback] sends a reply list back to
 * Dart, and invoking the context with the call's result sends wrapResult(value), or wrapError(e)
 * when the result failed (a Unit value goes as null). [kind] names the call it answers: 0 the
 * thumbnail-cache load, 1 the files load, 2 the list job, 3 the storage value.
 */
class ReplyContext(
    reply: BasicMessageChannel.Reply<Any?>,
    val kind: Int,
) : (Result<Any?>) -> Unit {
    val callback: BasicMessageChannel.Reply<Any?> = reply

    override fun invoke(result: Result<Any?>) {
        val error = result.exceptionOrNull()
        if (error != null) {
            callback.reply(wrapError(error))
        } else {
            val value = result.getOrNull()
            callback.reply(wrapResult(if (value == Unit) null else value))
        }
    }
}
