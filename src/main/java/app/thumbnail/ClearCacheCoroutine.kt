package app.thumbnail

/**
 * Sends the job to the manager's job channel.
 */
internal suspend fun clearCacheCoroutine(manager: ThumbnailHasher, job: ThumbnailJob) {
    // Suspends until the job is accepted; the jobs loop in the batch-all coroutine processes it.
    manager.jobs.send(job)
}
