package app.messages.codec

import android.util.Log

/** The reply list of a successful call: the value alone. */
fun wrapResult(result: Any?): List<Any?> = listOf(result)

/** The reply list of a failed call: code, message and details. */
fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is ApiError) {
        listOf(exception.code, exception.message, exception.details)
    } else {
        listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception),
        )
    }
}

/** The error of a channel whose reply was not a list: nothing answered on [channelName]. */
fun createConnectionError(channelName: String): ApiError =
    ApiError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
