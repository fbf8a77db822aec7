package app.gallery.host

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import app.messages.codec.DirectoryFile
import app.messages.codec.FilesCursorType
import app.messages.codec.FilesSortingMode
import app.messages.codec.ReplyContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The files host API that FilesHandler serves, over the media store: the images and videos of
 * some directories (buckets), found by name, fetched by id, loaded or deleted by file path.
 * A direction of 0 sorts ascending, any other value descending.
 */
class FilesService(private val context: Context) {
    /** Where [load] runs. */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    private val resolver: ContentResolver
        get() = context.contentResolver

    /** The files of the directories [ids] (all directories when empty), normal or trashed. */
    fun query(
        ids: List<String>,
        type: FilesCursorType,
        order: FilesSortingMode,
        direction: Long,
    ): List<DirectoryFile> {
        val selection = StringBuilder(MEDIA_SELECTION)
        if (ids.isNotEmpty()) {
            selection.append(" AND ").append(MediaStore.MediaColumns.BUCKET_ID)
                .append(" IN (").append(ids.joinToString(",") { "?" }).append(")")
        }
        val args = queryArgs(selection.toString(), MEDIA_TYPES + ids, order, direction)
        if (type == FilesCursorType.TRASHED) {
            args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY)
        }
        return read(FILES_URI, args)
    }

    /** The files whose name contains [query]. */
    fun find(query: String, order: FilesSortingMode, direction: Long): List<DirectoryFile> {
        val selection = "$MEDIA_SELECTION AND ${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
        return read(FILES_URI, queryArgs(selection, MEDIA_TYPES + "%$query%", order, direction))
    }

    /** The files with the media-store ids [ids]. */
    fun fetch(ids: List<Long>): List<DirectoryFile> {
        if (ids.isEmpty()) return emptyList()
        val selection = "$MEDIA_SELECTION AND ${MediaStore.MediaColumns._ID} IN (${ids.joinToString(",") { "?" }})"
        return read(FILES_URI, queryArgs(selection, MEDIA_TYPES + ids.map { it.toString() }, null, 0))
    }

    /** Answers [context] with the file at [path], or null when the media store has none. */
    suspend fun load(path: String, context: ReplyContext) {
        context(runCatching { byPath(path) })
    }

    /** Removes the file at [path] from the media store (and so from the device); gives the count. */
    fun delete(path: String): Int =
        resolver.delete(FILES_URI, "${MediaStore.MediaColumns.DATA} = ?", arrayOf(path))

    /** The files behind the media content uris [uris]; the ones the media store does not know are left out. */
    fun byUris(uris: List<String>): List<DirectoryFile> =
        fetch(uris.map { ContentUris.parseId(Uri.parse(it)) })

    private fun byPath(path: String): DirectoryFile? {
        val selection = "$MEDIA_SELECTION AND ${MediaStore.MediaColumns.DATA} = ?"
        return read(FILES_URI, queryArgs(selection, MEDIA_TYPES + path, null, 0)).firstOrNull()
    }

    private fun queryArgs(
        selection: String,
        selectionArgs: List<String>,
        order: FilesSortingMode?,
        direction: Long,
    ): Bundle {
        val args = Bundle()
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs.toTypedArray())
        if (order != null) {
            val column = when (order) {
                FilesSortingMode.DATE -> MediaStore.MediaColumns.DATE_MODIFIED
                FilesSortingMode.NAME -> MediaStore.MediaColumns.DISPLAY_NAME
                FilesSortingMode.SIZE -> MediaStore.MediaColumns.SIZE
            }
            args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, if (direction == 0L) "$column ASC" else "$column DESC")
        }
        return args
    }

    private fun read(uri: Uri, args: Bundle): List<DirectoryFile> {
        val files = ArrayList<DirectoryFile>()
        resolver.query(uri, PROJECTION, args, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                files.add(file(cursor))
            }
        }
        return files
    }

    private fun file(cursor: Cursor): DirectoryFile {
        val id = cursor.getLong(0)
        val isVideo = cursor.getInt(6) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        val contentUri = if (isVideo) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        return DirectoryFile(
            id = id,
            bucketId = cursor.getString(1) ?: "",
            name = cursor.getString(2) ?: "",
            originalUri = ContentUris.withAppendedId(contentUri, id).toString(),
            path = cursor.getString(3) ?: "",
            lastModified = cursor.getLong(4),
            size = cursor.getLong(5),
            isVideo = isVideo,
        )
    }

    private companion object {
        val FILES_URI: Uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)

        val PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
        )

        /** Images and videos only. */
        val MEDIA_SELECTION = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"

        val MEDIA_TYPES = listOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(),
        )
    }
}
