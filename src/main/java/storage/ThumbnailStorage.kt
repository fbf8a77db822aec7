package storage

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The folder of thumbnail files, each named by its media id. A thumbnail is written to a
 * ".tmp" file first and then renamed, so a file named by an id is always complete.
 */
class ThumbnailStorage(context: Context) {
    private val root = File(context.cacheDir, "thumbnails")

    fun thumbnailDir(): File {
        root.mkdirs()
        return root
    }

    /**
     * Saves the thumbnail of [mediaId]. An existing thumbnail is only replaced when [forced];
     * otherwise null comes back, as it does when the file cannot be put in place.
     */
    fun saveThumbnail(stream: ByteArrayOutputStream, mediaId: Long, forced: Boolean): String? {
        val file = File(thumbnailDir(), mediaId.toString())
        if (file.exists() && !forced) {
            return null
        }
        val temp = File(thumbnailDir(), "$mediaId.tmp")
        temp.outputStream().use { stream.writeTo(it) }
        return if (temp.renameTo(file)) file.absolutePath else null
    }

    /**
     * Deletes every thumbnail. With [force] everything else in the folder goes too,
     * thumbnails still being written included.
     */
    fun delete(force: Boolean) {
        val dir = thumbnailDir()
        if (force) {
            dir.deleteRecursively()
            return
        }
        dir.listFiles()?.forEach {
            if (it.isFile && it.name.toLongOrNull() != null) {
                it.delete()
            }
        }
    }

    /**
     * Deletes the thumbnails of [entries] (media ids, or paths of thumbnail files). With
     * [force] a thumbnail still being written for an entry goes too.
     */
    fun remove(entries: List<Any>, force: Boolean) {
        val dir = thumbnailDir()
        for (entry in entries) {
            val name = File(entry.toString()).name
            File(dir, name).delete()
            if (force) {
                File(dir, "$name.tmp").delete()
            }
        }
    }
}
