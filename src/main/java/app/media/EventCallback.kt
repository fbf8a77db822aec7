package app.media

/**
 * Takes the Dart end's answer to a gallery event (kind 0: a tap on a page, kind 1: the network
 * status). Nothing waits for it, so the answer, and an error, are dropped.
 */
class EventCallback(
    private val kind: Int,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}
