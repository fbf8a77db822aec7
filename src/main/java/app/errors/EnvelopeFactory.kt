package app.errors

import app.messages.codec.ApiError
import app.messages.codec.wrapError
import app.result.ResponseEnvelope

/** Builds the error forms of a channel reply. */
object EnvelopeFactory {
    /** The failed result that carries [error] to a reply sink. */
    fun envelope(error: Throwable): ResponseEnvelope = Result.failure(error)

    /** The error of a channel whose reply was not a list: nothing answered on [channelName]. */
    fun apiError(channelName: String): ApiError =
        ApiError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")

    /** The reply list that reports [error] to Dart. */
    fun fromThrowable(error: Throwable): List<Any?> = wrapError(error)
}
