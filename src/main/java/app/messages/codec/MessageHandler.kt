/*
 * Handles messages arriving on a Flutter BasicMessageChannel, with the behaviour fixed by the kind
 * given at construction. Kind 0 replies at once through the callback of a ReplyContext, using a
 * value from StorageUtils.queryValue or a constant 0, depending on SDK level. Any other kind reads
 * a string list from the message and hands it, with the request and a ReplyContext, to a ListJob.
 * That job runs on an IO coroutine scope, so its reply arrives asynchronously.
 */
package app.messages.codec

import android.os.Build
import app.gallery.host.ListJob
import app.host.QueryRequest
import app.media.StorageUtils
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Both branches cast request to QueryRequest, so a request of any other type fails with a
 * ClassCastException on the first message.
 */
class MessageHandler(
    val request: Request,
    val kind: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            0 -> {
                val replyContext = ReplyContext(reply, 3)
                val queryRequest = request as QueryRequest
                val callback = replyContext.callback
                // The value is only queried on API 30 and above; older versions report 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val value = StorageUtils.queryValue(queryRequest.context)
                    // If queryValue returns a Result holding an exception, that exception goes
                    // back as an error. Any other value, including a successful Result, is passed
                    // to wrapResult unchanged.
                    val error = (value as? Result<*>)?.exceptionOrNull()
                    if (error != null) {
                        callback.reply(wrapError(error))
                    } else {
                        callback.reply(wrapResult(value))
                    }
                } else {
                    // Goes through the same error check and reply steps as the queried value, so
                    // callers get one reply shape on every SDK level.
                    val value: Long = 0
                    val error = (value as? Result<*>)?.exceptionOrNull()
                    if (error != null) {
                        callback.reply(wrapError(error))
                    } else {
                        callback.reply(wrapResult(value))
                    }
                }
            }
            else -> {
                // The message must be a list whose element 0 is a list of strings. Any other shape
                // throws here, before any reply is sent.
                val arguments = message as List<*>
                @Suppress("UNCHECKED_CAST")
                val items = arguments[0] as List<String>
                val replyContext = ReplyContext(reply, 2)
                val queryRequest = request as QueryRequest
                // Control returns to the channel right after launch, and the ListJob becomes
                // responsible for answering through replyContext.
                val job = ListJob(items, queryRequest, replyContext, null)
                // Runs the job on a background scope.
                @Suppress("UNCHECKED_CAST")
                CoroutineScope(Dispatchers.IO).launch(
                    block = job as suspend CoroutineScope.() -> Unit,
                )
            }
        }
    }
}
