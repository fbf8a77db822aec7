/*
 * Turns one request into a path and hash through manager.computeHash and passes them to the
 * request's callback. A Long source is resolved as a MediaStore external-volume file id, and a
 * DirectoryFile as a parsed URI with its own id; the third computeHash argument differs between
 * the two.
 */
package app.thumbnail

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

/**
 * Suspending function for thumbnail loading.
 */
internal suspend fun thumbnailLoadCoroutine(
    request: ThumbnailRequest,
    manager: ThumbnailHasher,
) {
    val (path, hash) = try {
        val fallback = Pair("", 0L)
        // A source of any other type yields the empty path and zero hash fallback.
        when (request.source) {
            is Long -> {
                val uri = ContentUris.withAppendedId(
                    MediaStore.Files.getContentUri(
                        MediaStore.VOLUME_EXTERNAL,
                    ),
                    request.source,
                )
                val mediaId = request.source
                manager.computeHash(
                    mediaId,
                    uri,
                    false,
                    request.store,
                )
            }
            is DirectoryFile -> {
                val uri = Uri.parse(request.source.path)
                val mediaId = request.source.id
                manager.computeHash(
                    mediaId,
                    uri,
                    true,
                    request.store,
                )
            }
            else -> fallback
        }
    } catch (e: Exception) {
        // Any exception from the lookup or from computeHash becomes an empty path and zero hash,
        // so the callback still runs and the caller gets a reply.
        Log.e("thumbnail coro", e.toString())
        Pair("", 0L)
    }
    request.callback(path, hash)
}
