package app.result

/**
 * Makes the successful result that a reply sink takes, and reads the error out of a value that
 * is either a plain value or a failed [Result].
 */
object ResultWrapper {
    operator fun invoke(value: Any?): Result<Any?> = Result.success(value)

    fun exceptionOf(value: Any?): Throwable? = if (value is Result<*>) value.exceptionOrNull() else null
}
