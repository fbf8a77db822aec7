package app.thumbnail

/**
 * The clear-cache job sent through the hasher's jobs channel; [force] goes to the storage.
 */
class ThumbnailJob(
    val force: Boolean,
)

/**
 * What the jobs loop runs for each job: clears the thumbnail cache.
 */
internal suspend fun thumbnailTask(job: ThumbnailJob, manager: ThumbnailHasher) {
    deleteThumbnailCoroutine(manager, job.force)
}
