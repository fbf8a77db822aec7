/*
 * Consumes thumbnail requests and launches thumbnailLoadCoroutine for each one in the given scope.
 * At most threadCount loads run at once, because the oldest launched job is joined before a new
 * one starts.
 */
package app.thumbnail

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * Thumbnail batch coroutine task to process pending requests.
 */
internal suspend fun thumbnailBatchCoroutine(
    manager: ThumbnailHasher,
    scope: CoroutineScope,
) {
    val deferredTasks = mutableListOf<Job>()
    for (request in manager.requests) {
        try {
            if (deferredTasks.size == manager.threadCount) {
                deferredTasks.first().join()
                deferredTasks.removeAt(0)
            }
            deferredTasks.add(
                scope.launch {
                    thumbnailLoadCoroutine(request, manager)
                },
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the loop stops; any other failure is logged, and the
            // loop moves on to the next request.
            throw e
        } catch (e: Exception) {
            Log.e("thumbnails", e.toString())
        }
    }
    // cancel and wait for the remaining tasks
    for (task in deferredTasks) {
        task.cancelAndJoin()
    }
    deferredTasks.clear()
}
