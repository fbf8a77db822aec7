package app.messages.codec

/**
 * An error that crosses a channel: its code, message and details, as Dart sends and reads them.
 */
class ApiError(
    val code: String,
    override val message: String? = null,
    val details: Any? = null,
) : Throwable()
