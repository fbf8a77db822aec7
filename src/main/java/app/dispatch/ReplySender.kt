package app.dispatch

import app.callbacks.ResultSink
import app.result.ResponseEnvelope

/** Hands a failed reply to the sink that waits for it. */
object ReplySender {
    fun sendReply(envelope: ResponseEnvelope, sink: ResultSink) {
        sink(envelope)
    }
}
