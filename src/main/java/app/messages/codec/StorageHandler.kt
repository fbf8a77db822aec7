/*
 * Serves the StorageService channel for a VideoPlayerManager, one operation per handler: 0 bumps
 * the counter, 1 to 4 set position, set speed, stop and reset, and any other number toggles
 * position. Every operation except the counter launches its call in a fresh IO coroutine and
 * replies at once. So the reply can reach Flutter before the manager has acted, and a failure
 * inside the coroutine never reaches it. setUp registers one handler per operation name under the
 * "StorageService" API.
 */
package app.messages.codec

import app.gallery.host.VideoPlayerManager
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StorageHandler(
    private val target: VideoPlayerManager,
    private val operation: Int
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (operation) {
            0 -> {
                val outcome = runCatching {
                    // Runs on the calling thread, so the counter is incremented before the reply
                    // is sent.
                    target.counter.value += 1
                }
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            1 -> {
                val id = (message as List<Any?>)[0] as Long
                val outcome = runCatching {
                    // runCatching only covers starting the coroutine, so the reply reports that
                    // the launch succeeded, not that setPosition did.
                    CoroutineScope(Dispatchers.IO).launch {
                        target.setPosition(id)
                    }
                }
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            2 -> {
                // A null rate is passed through to setSpeed unchanged.
                val rate = (message as List<Any?>)[0] as Double?
                val outcome = runCatching {
                    CoroutineScope(Dispatchers.IO).launch {
                        target.setSpeed(rate)
                    }
                }
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            3 -> {
                val outcome = runCatching {
                    CoroutineScope(Dispatchers.IO).launch {
                        target.stop()
                    }
                }
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            4 -> {
                val outcome = runCatching {
                    CoroutineScope(Dispatchers.IO).launch {
                        target.reset()
                    }
                }
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }

            else -> {
                // Reached for operation 5, togglePosition, as the last entry in setUp's name list.
                val id = (message as List<Any?>)[0] as Long
                val outcome = runCatching {
                    CoroutineScope(Dispatchers.IO).launch {
                        target.togglePosition(id)
                    }
                }
                val wrapped = outcome.fold({ wrapResult(null) }, { wrapError(it) })
                return reply.reply(wrapped)
            }
        }
    }

    companion object {
        /**
         * Serves [target]'s operations on [binaryMessenger]: counter (0), setPosition (1),
         * setSpeed (2), stop (3), reset (4) and togglePosition (5) of the "StorageService" API.
         */
        fun setUp(binaryMessenger: BinaryMessenger, target: VideoPlayerManager, messageChannelSuffix: String = "") {
            // The names are listed in the same order as the operation numbers in onMessage,
            // counter at 0 through togglePosition at 5.
            ApiSetup.register(
                binaryMessenger, "StorageService",
                listOf("counter", "setPosition", "setSpeed", "stop", "reset", "togglePosition"),
                messageChannelSuffix, GalleryCodec, { operation: Int -> StorageHandler(target, operation) },
            )
        }
    }
}
