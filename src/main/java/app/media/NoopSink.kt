package app.media

/**
 * Takes the Dart end's answer to an event the host only reports (kind 0: the current page, the
 * player's events). Nothing waits for it, so the answer, and an error, are dropped.
 */
class NoopSink(
    private val kind: Int,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
