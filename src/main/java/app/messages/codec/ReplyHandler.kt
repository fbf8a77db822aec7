package app.messages.codec

import app.callbacks.ResultSink
import app.dispatch.ReplySender
import app.errors.EnvelopeFactory
import app.messages.channel.ReplyCallback
import app.result.ResponseEnvelope
import app.result.ResultWrapper

/**
 * Decodes a reply by kind: 0 yields a nullable Double, 1 a GalleryItem, 3 a GalleryMetadata, and
 * any other kind Unit.
 */
class ReplyHandler(
    val sink: ResultSink,
    val errorMessage: String,
    val kind: Int,
) : ReplyCallback {
    // A reply list with more than one element carries an error: code, message and details.
    override fun onReply(response: Any?) {
        // Set only on error paths. Success paths deliver to the sink and return before ReplySender
        // is reached.
        val envelope: ResponseEnvelope
        when (kind) {
            0 -> if (response is List<*>) {
                // Index 2 is always read here, so an error list needs at least three elements.
                // Only details may be null.
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = EnvelopeFactory.envelope(apiError)
                } else {
                    // Unlike kinds 1 and 3, a null element is passed to the sink as is instead of
                    // becoming a null-error.
                    sink.deliver(ResultWrapper(response[0] as Double?))
                    return
                }
            } else {
                // Any reply that is not a list is reported with this handler's errorMessage,
                // whatever the kind.
                val apiError = EnvelopeFactory.apiError(errorMessage)
                envelope = EnvelopeFactory.envelope(apiError)
            }
            1 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = EnvelopeFactory.envelope(apiError)
                } else {
                    val _file = response[0]
                    // A null would break the non-null return contract, so it becomes a null-error
                    // envelope instead of being delivered.
                    if (_file != null) {
                        val file = _file as GalleryItem
                        sink.deliver(ResultWrapper(file))
                        return
                    } else {
                        val apiError = ApiError(
                            code = "null-error",
                            message = "Flutter api returned null value for non-null return value.",
                            details = "",
                        )
                        envelope = EnvelopeFactory.envelope(apiError)
                    }
                }
            } else {
                val apiError = EnvelopeFactory.apiError(errorMessage)
                envelope = EnvelopeFactory.envelope(apiError)
            }
            3 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = EnvelopeFactory.envelope(apiError)
                } else {
                    val _metadata = response[0]
                    if (_metadata != null) {
                        val metadata = _metadata as GalleryMetadata
                        sink.deliver(ResultWrapper(metadata))
                        return
                    } else {
                        val apiError = ApiError(
                            code = "null-error",
                            message = "Flutter api returned null value for non-null return value.",
                            details = "",
                        )
                        envelope = EnvelopeFactory.envelope(apiError)
                    }
                }
            } else {
                val apiError = EnvelopeFactory.apiError(errorMessage)
                envelope = EnvelopeFactory.envelope(apiError)
            }
            else -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = EnvelopeFactory.envelope(apiError)
                } else {
                    // The element is ignored, so an empty or single-element list counts as
                    // success.
                    val result = Unit
                    sink.deliver(ResultWrapper(result))
                    return
                }
            } else {
                val apiError = EnvelopeFactory.apiError(errorMessage)
                envelope = EnvelopeFactory.envelope(apiError)
            }
        }
        // Only error paths reach this line, so the sink gets either a delivered result or an error
        // envelope, never both.
        ReplySender.sendReply(envelope, sink)
    }
}
