package app.messages.codec

import android.os.Build
import app.messages.codec.wrapResult
import app.coroutines.Coroutines
import app.errors.EnvelopeFactory
import app.gallery.host.ListJob
import app.host.QueryRequest
import app.media.StorageUtils
import app.messages.codec.BinaryReply
import app.messages.codec.BinaryHandler
import app.result.ResultWrapper
import app.scheduling.Main

/**
 * Both branches cast request to QueryRequest, so it must be one for every kind.
 */
class MessageHandler(
    val request: Request,
    val kind: Int,
) : BinaryHandler {
    override fun onMessage(message: Any?, reply: BinaryReply) {
        when (kind) {
            0 -> {
                val replyContext = ReplyContext(reply, 3)
                val queryRequest = request as QueryRequest
                val callback = replyContext.callback
                // The value is only queried on API 30 and above; older versions report 0.
                if (Build.VERSION.SDK_INT >= 30) {
                    val value = StorageUtils.queryValue(queryRequest.query)
                    val error = ResultWrapper.exceptionOf(value)
                    if (error != null) {
                        callback.onReply(EnvelopeFactory.fromThrowable(error))
                    } else {
                        callback.onReply(wrapResult(value))
                    }
                } else {
                    // Goes through the same exceptionOf and reply steps as the queried value, so
                    // callers get one reply shape on every SDK level.
                    val value: Long = 0
                    val error = ResultWrapper.exceptionOf(value)
                    if (error != null) {
                        callback.onReply(EnvelopeFactory.fromThrowable(error))
                    } else {
                        callback.onReply(wrapResult(value))
                    }
                }
            }
            else -> {
                // For this kind the message must be a list whose first element is the list of
                // strings handed to ListJob. Kind 0 ignores the message.
                val arguments = message as List<*>
                @Suppress("UNCHECKED_CAST")
                val items = arguments[0] as List<String>
                val replyContext = ReplyContext(reply, 2)
                val queryRequest = request as QueryRequest
                // The job gets the reply context instead of replying here, so onMessage returns
                // without answering.
                val job = ListJob(items, queryRequest, replyContext, null)
                // Runs the job on a background scope.
                Coroutines.launch(
                    Coroutines.scope(Main.appScope),
                    null,
                    job,
                    3,
                )
            }
        }
    }
}
