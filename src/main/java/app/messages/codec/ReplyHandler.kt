/*
 * Turns a raw Flutter channel reply into a Kotlin Result and passes it to the sink, with the
 * expected payload type chosen by kind. Each branch first requires the reply to be a List, and a
 * non-list becomes the failure from createConnectionError. A list with more than one element
 * becomes an ApiError failure. Otherwise element 0 is cast to the kind's type and delivered as a
 * success. Kinds 1 and 3 reject a null payload with a "null-error" failure. Every path that
 * completes without an exception calls the sink exactly once.
 */
package app.messages.codec

import io.flutter.plugin.common.BasicMessageChannel

/**
 * Decodes a reply by kind: 0 yields a nullable Double, 1 a GalleryItem, 3 a GalleryMetadata, and
 * any other kind Unit.
 */
class ReplyHandler(
    val sink: (Result<Any?>) -> Unit,
    val channelName: String,
    val kind: Int,
) : BasicMessageChannel.Reply<Any?> {
    // A reply list with more than one element carries an error: code, message and details.
    override fun reply(response: Any?) {
        // Set only on error paths. Success paths deliver to the sink and return before sink(envelope)
        // is reached.
        val envelope: Result<Any?>
        // The kind is fixed per instance, so one handler only ever decodes a single payload type.
        when (kind) {
            0 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    // Only details is cast as nullable, so a null code or message throws instead
                    // of producing an ApiError.
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = Result.failure(apiError)
                } else {
                    // Kind 0 accepts a null payload. For example, a reply of [2.5] yields
                    // success(2.5), and [null] yields success(null).
                    sink(Result.success(response[0] as Double?))
                    return
                }
            } else {
                // Any reply that is not a list is reported with this handler's channelName,
                // whatever the kind.
                val apiError = createConnectionError(channelName)
                envelope = Result.failure(apiError)
            }
            1 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = Result.failure(apiError)
                } else {
                    val value = response[0]
                    // A reply of [null] fails here, while the same reply succeeds under kind 0.
                    if (value != null) {
                        val item = value as GalleryItem
                        sink(Result.success(item))
                        return
                    } else {
                        val apiError = ApiError(
                            code = "null-error",
                            message = "Flutter api returned null value for non-null return value.",
                            details = "",
                        )
                        // The null-error failure carries an empty details string rather than null.
                        envelope = Result.failure(apiError)
                    }
                }
            } else {
                val apiError = createConnectionError(channelName)
                envelope = Result.failure(apiError)
            }
            3 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = Result.failure(apiError)
                } else {
                    val value = response[0]
                    if (value != null) {
                        // A non-null payload of another type throws a ClassCastException, and the
                        // sink is not called.
                        val metadata = value as GalleryMetadata
                        sink(Result.success(metadata))
                        return
                    } else {
                        val apiError = ApiError(
                            code = "null-error",
                            message = "Flutter api returned null value for non-null return value.",
                            details = "",
                        )
                        envelope = Result.failure(apiError)
                    }
                }
            } else {
                val apiError = createConnectionError(channelName)
                envelope = Result.failure(apiError)
            }
            else -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    val apiError = ApiError(code, message, details)
                    envelope = Result.failure(apiError)
                } else {
                    // The payload is never read in this branch, so an empty list and a one-element
                    // list both count as success.
                    sink(Result.success(Unit))
                    return
                }
            } else {
                val apiError = createConnectionError(channelName)
                envelope = Result.failure(apiError)
            }
        }
        // This line is reached only by the failure paths, since every success path has already
        // returned.
        sink(envelope)
    }
}
