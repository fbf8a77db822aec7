package app.media

import io.flutter.plugin.common.MethodChannel

/**
 * Answers a media method call when the flow it started ends. Kind 0 (copy or move) gets the error
 * text, null meaning done; kinds 1 (move) and 2 (manage-media permission) get the Boolean outcome.
 */
class ResultHandler(
    private val result: MethodChannel.Result,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(outcome: Any?) {
        when (kind) {
            0 -> if (outcome == null) result.success(null) else result.error(outcome.toString(), null, null)
            else -> result.success(outcome as Boolean)
        }
    }
}
