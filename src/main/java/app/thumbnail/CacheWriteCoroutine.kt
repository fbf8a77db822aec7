/*
 * Queues a storing thumbnail request for a file given by size and path; the channel reply is sent
 * only when the request's callback later receives the resulting path and hash.
 */
package app.thumbnail

import io.flutter.plugin.common.MethodChannel

/**
 * Queues a thumbnail request for the file at the given path.
 */
internal suspend fun cacheWriteCoroutine(
    manager: ThumbnailHasher,
    path: String,
    size: Long,
    callback: MethodChannel.Result,
) {
    manager.requests.send(
        ThumbnailRequest(
            DirectoryFile(
                size,
                path,
            ),
            true,
        ) { resultPath, hash ->
            callback.success(
                mapOf(
                    "path" to resultPath,
                    "hash" to hash,
                ),
            )
        },
    )
}
