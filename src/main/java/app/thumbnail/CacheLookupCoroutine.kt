/*
 * Answers a channel lookup for a media id, replying at once when a file named after the id exists
 * in the thumbnail directory, and otherwise queuing a non-storing request whose callback replies
 * later.
 */
package app.thumbnail

import io.flutter.plugin.common.MethodChannel

/**
 * Suspending task to lookup a thumbnail in the cache.
 */
internal suspend fun cacheLookupCoroutine(
    manager: ThumbnailHasher,
    id: Long,
    callback: MethodChannel.Result,
) {
    // check if we already have a file
    val file = manager.cacheStorage.thumbnailDir().resolve(
        id.toString(),
    )
    // When the file already exists, the reply carries an empty path and a zero hash.
    if (file.exists()) {
        callback.success(
            mapOf(
                "path" to "",
                "hash" to 0,
            ),
        )
    } else {
        manager.requests.send(
            ThumbnailRequest(
                id,
                false,
            ) { path, hash ->
                callback.success(
                    mapOf(
                        "path" to path,
                        "hash" to hash,
                    ),
                )
            },
        )
    }
}
