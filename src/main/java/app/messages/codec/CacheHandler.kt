/*
 * Serves one ThumbnailCache operation per handler, chosen by the operation number fixed at
 * construction: 0 clears the cache, 1 loads a path and any other number removes a path. Operations
 * 0 and the removal reply at once with the wrapped result or error.
 */
package app.messages.codec

import app.thumbnail.ThumbnailCache
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.launch

class CacheHandler(
    private val target: ThumbnailCache,
    private val operation: Int
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (operation) {
            0 -> {
                val outcome = runCatching {
                    target.clear()
                }
                val wrapped = outcome.fold({ wrapResult(it) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            1 -> {
                val data = message as List<Any?>
                val path = data[0] as String
                val context = ReplyContext(reply, 0)
                // The load runs on the cache's own scope and gets the reply inside a ReplyContext,
                // so this branch sends no reply itself.
                target.scope.launch {
                    target.load(path, context)
                }
            }

            else -> {
                val data = message as List<Any?>
                val path = data[0] as String
                val outcome = runCatching {
                    target.remove(path)
                }
                // Success always replies null, whatever remove returns.
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }
        }
    }
}
