/*
 * Drains the job channel and launches one thumbnailTask per job in the given scope, keeping at
 * most threadCount alive by joining the oldest launched task before starting another.
 */
package app.thumbnail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * Processes queued jobs with at most threadCount tasks running at once.
 */
internal suspend fun thumbnailBatchAllCoroutine(
    manager: ThumbnailHasher,
    scope: CoroutineScope,
) {
    val deferredTasks = mutableListOf<Job>()
    for (job in manager.jobs) {
        if (deferredTasks.size == manager.threadCount) {
            deferredTasks.first().join()
            deferredTasks.removeAt(0)
        }
        deferredTasks.add(
            scope.launch {
                thumbnailTask(job, manager)
            },
        )
    }
    // The loop ends only when the channel is closed; any tasks still running are then cancelled
    // and awaited.
    for (task in deferredTasks) {
        task.cancelAndJoin()
    }
    deferredTasks.clear()
}
