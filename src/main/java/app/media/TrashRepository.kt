package app.media

import app.files.RenameRequest
import app.thumbnail.TrashRequest
import app.thumbnail.WriteRequest
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The media operations that wait for the user's answer to a system dialog: one mutex per flow, the
 * request parked until the activity result comes, and the flow's done signal. When a done signal
 * completes, a fresh one takes its place and the flow's mutex is released, so the next request of
 * that kind can start.
 */
class TrashRepository {
    /** The messenger of the activity's engine, through which notifyChanged reaches the Dart end. */
    @JvmField var messenger: BinaryMessenger? = null

    @JvmField val copyMutex = Mutex()
    @JvmField val moveMutex = Mutex()
    @JvmField val renameMutex = Mutex()
    @JvmField val pickMutex = Mutex()
    @JvmField val manageMediaMutex = Mutex()

    @JvmField var trashRequest: TrashRequest? = null
    @JvmField var moveRequest: WriteRequest? = null
    @JvmField var renameRequest: RenameRequest? = null
    @JvmField var pickDirectoryResult: ((Pair<String, String>?) -> Unit)? = null
    @JvmField var manageMediaResult: ((Boolean) -> Unit)? = null

    @JvmField var copyDone: CompletableDeferred<Any?> = doneSignal(copyMutex) { copyDone = it }
    @JvmField var moveDone: CompletableDeferred<Any?> = doneSignal(moveMutex) { moveDone = it }
    @JvmField var renameDone: CompletableDeferred<Any?> = doneSignal(renameMutex) { renameDone = it }
    @JvmField var pickResult: CompletableDeferred<Any?> = doneSignal(pickMutex) { pickResult = it }
    @JvmField var manageMediaDone: CompletableDeferred<Any?> = doneSignal(manageMediaMutex) { manageMediaDone = it }

    private fun doneSignal(
        mutex: Mutex,
        rearm: (CompletableDeferred<Any?>) -> Unit,
    ): CompletableDeferred<Any?> = CompletableDeferred<Any?>().also { signal ->
        signal.invokeOnCompletion {
            rearm(doneSignal(mutex, rearm))
            if (mutex.isLocked) mutex.unlock()
        }
    }

    /** Tells the Dart end that media changed, from [scope]. */
    fun notifyChanged(scope: CoroutineScope) {
        val messenger = messenger ?: return
        scope.launch {
            BasicMessageChannel(messenger, CHANGED_CHANNEL, StandardMessageCodec.INSTANCE).send(null)
        }
    }

    companion object {
        const val CHANGED_CHANNEL = "dev.flutter.pigeon.azari.PlatformGalleryApi.notifyChanged"
    }
}
