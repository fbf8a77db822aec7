/*
 * Routes FilesService channel messages to one service method per handler, picked by the fixed
 * operation number: 0 query, 1 find, 2 fetch, 3 load and any other number delete. Each message is
 * a list whose positional elements are cast to the expected types. Every operation except 3 runs
 * inside runCatching and replies at once with the wrapped value or error. Operation 3 launches
 * load on the service's scope and passes the reply on in a ReplyContext.
 */
package app.messages.codec

import app.gallery.host.FilesService
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.launch

class FilesHandler(
    private val target: FilesService,
    private val operation: Int
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (operation) {
            0 -> {
                val data = message as List<Any?>
                val ids = data[0] as List<String>
                // These casts sit outside runCatching, so a message the codec decoded to other
                // types throws from onMessage instead of replying with an error.
                val type = data[1] as FilesCursorType
                val order = data[2] as FilesSortingMode
                // Integer values arrive as Long from the codec, so direction is read as Long, not
                // Int.
                val direction = data[3] as Long
                val outcome = runCatching {
                    target.query(ids, type, order, direction)
                }
                val wrapped = outcome.fold({ wrapResult(it) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            1 -> {
                val data = message as List<Any?>
                val query = data[0] as String
                val order = data[1] as FilesSortingMode
                val direction = data[2] as Long
                val outcome = runCatching {
                    target.find(query, order, direction)
                }
                val wrapped = outcome.fold({ wrapResult(it) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            2 -> {
                val ids = (message as List<Any?>)[0] as List<Long>
                val outcome = runCatching {
                    target.fetch(ids)
                }
                val wrapped = outcome.fold({ wrapResult(it) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            3 -> {
                val path = (message as List<Any?>)[0] as String
                val context = ReplyContext(reply, 1)
                // No reply is sent here; the ReplyContext carries it to load.
                target.scope.launch {
                    target.load(path, context)
                }
            }

            else -> {
                val path = (message as List<Any?>)[0] as String
                val outcome = runCatching {
                    target.delete(path)
                }
                // The reply is null on success even if delete returns a value.
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }
        }
    }
}
