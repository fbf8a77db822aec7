package app.thumbnail

import app.messages.codec.ApiError
import app.messages.codec.ReplyContext
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * The thumbnail-cache host API that CacheHandler serves: clear the cache, make the thumbnail of
 * a file, remove a thumbnail. The work runs in the hasher's IO scope.
 */
class ThumbnailCache(private val hasher: ThumbnailHasher) {
    val scope: CoroutineScope = hasher.ioScope

    /**
     * Queues the clear-cache job; the hasher's jobs loop deletes the thumbnails.
     */
    fun clear(): Any? {
        scope.launch {
            clearCacheCoroutine(hasher, ThumbnailJob(false))
        }
        return null
    }

    /**
     * Queues the file at [path]; [context] is answered with its thumbnail's path and hash.
     * The thumbnail is named by the file's size.
     */
    suspend fun load(path: String, context: ReplyContext) {
        cacheWriteCoroutine(hasher, path, File(path).length(), ContextResult(context))
    }

    /**
     * Deletes the thumbnail at [path] (a path or name of a thumbnail file).
     */
    fun remove(path: String) {
        scope.launch {
            removeEntriesCoroutine(hasher, listOf(path), false)
        }
    }

    private class ContextResult(private val context: ReplyContext) : MethodChannel.Result {
        override fun success(result: Any?) {
            context(Result.success(result))
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            context(Result.failure(ApiError(errorCode, errorMessage, errorDetails)))
        }

        override fun notImplemented() {
            context(Result.failure(NotImplementedError()))
        }
    }
}
