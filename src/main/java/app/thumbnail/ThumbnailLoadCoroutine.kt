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
    // Any exception is logged and turned into the fallback, so the callback always runs exactly
    // once.
    val (a, b) = try {
        val fallback = Pair("", 0L)
        // A Long source is a media-store id used as its own hash; a DirectoryFile uses its parsed
        // path and its id.
        when (request.source) {
            is Long -> {
                val uri = ContentUris.withAppendedId(
                    MediaStore.Files.getContentUri(
                        "external",
                    ),
                    request.source as Long,
                )
                val hash = request.source as Long
                manager.computeHash(
                    hash,
                    uri,
                    false,
                    request.store,
                )
            }
            is DirectoryFile -> {
                val path = Uri.parse((request.source as DirectoryFile).path)
                val hash = (request.source as DirectoryFile).id
                manager.computeHash(
                    hash,
                    path,
                    true,
                    request.store,
                )
            }
            else -> fallback
        }
    } catch (e: Exception) {
        Log.e("thumbnail coro", e.toString())
        val fallback = Pair("", 0L)
        fallback
    }
    // Callers get ("", 0) for unknown source types and failures alike.
    request.callback(a, b)
}
