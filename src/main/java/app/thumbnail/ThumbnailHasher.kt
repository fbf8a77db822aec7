/*
 * Builds stored thumbnails and 64-bit difference hashes for media items, and lists image and video
 * ids from MediaStore. computeHash decodes a bitmap, shrinks it to 9 by 8 pixels and compares each
 * pixel's luminance with its right-hand neighbour to build the hash. It then compresses the full
 * bitmap and saves it through ThumbnailStorage. Construction starts two batch coroutines in the IO
 * scope, which share the hasher's channels, scopes, mutex and storage.
 */
package app.thumbnail

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import java.io.File
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Size
import androidx.annotation.RequiresApi
import storage.ThumbnailStorage
import java.io.ByteArrayOutputStream
import coil3.BitmapImage
import coil3.request.SuccessResult
import coil3.request.allowHardware
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class ThumbnailHasher(context: Context) {

    private val appContext = context
    /**
     * One less than the processor count, but never below one: 8 processors give 7, and 1 processor
     * gives 1.
     */
    internal val threadCount = if (Runtime.getRuntime().availableProcessors() != 1) {
        Runtime.getRuntime().availableProcessors() - 1
    } else {
        1
    }
    /**
     * With no buffer, each send suspends until a receiver takes the request.
     */
    val requests = Channel<ThumbnailRequest>()
    /**
     * Buffered to threadCount, so at most that many jobs can wait before a send suspends.
     */
    val jobs = Channel<ThumbnailJob>(threadCount)
    @JvmField
    val ioScope = CoroutineScope(Dispatchers.IO)
    @JvmField
    val mainScope = CoroutineScope(Dispatchers.Main)
    val emptyTrashMutex = Mutex()
    internal val cacheStorage = ThumbnailStorage(context)

    init {
        // Both batch loops run for the whole life of the hasher in its IO scope.
        ioScope.launch { thumbnailBatchCoroutine(this@ThumbnailHasher, ioScope) }
        ioScope.launch { thumbnailBatchAllCoroutine(this@ThumbnailHasher, ioScope) }
    }

    /**
     * Returns the saved thumbnail value and the hash. If a file named after mediaId already
     * exists, or saveThumbnail returns null, it returns ("", 0L) instead. forced is used only as
     * the last argument to saveThumbnail.
     */
    internal suspend fun computeHash(mediaId: Long, uri: Uri, useDecoder: Boolean, forced: Boolean): Pair<String, Long> {
        //If does not exist, then create it:
    	if (!File(cacheStorage.thumbnailDir(), mediaId.toString()).exists() ) {
            val bitmap =
            	if (!useDecoder) {
            	    val width = 320
            	    val height = 320
            	    // Q and earlier releases decode through Coil at 320 by 320. Later releases ask
            	    // the ContentResolver for a thumbnail of that size.
            	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        val imageLoader = SingletonImageLoader.get(appContext)
                        val builder = ImageRequest.Builder(appContext)
                        builder.data(uri)
                        builder.size(width, height)
                        // Hardware bitmaps do not allow pixel reads, and the bitmap's pixels are
                        // read by createScaledBitmap and compress below.
                        builder.allowHardware(false)
                        val request = builder.build()
                        val result = imageLoader.execute(request)
                        ((result as SuccessResult).image as BitmapImage).bitmap
            	    } else {
                        appContext.contentResolver.loadThumbnail(uri, Size(width, height), null)
            	    }
    		    } else {
                    // The decoder path sets no target size, so the bitmap is decoded at the size
                    // Coil chooses.
                    val imageLoader = SingletonImageLoader.get(appContext)
                    val builder = ImageRequest.Builder(appContext)
                    builder.data(uri)
                    builder.allowHardware(false)
                    val request = builder.build()
                    val result = imageLoader.execute(request)
                    ((result as SuccessResult).image as BitmapImage).bitmap
    		    }
            // Holds the compressed image
            val byteArrayOutputStream = ByteArrayOutputStream()
            // A width of 9 gives 8 neighbour comparisons per row, and 8 rows give exactly 64 bits
            // for the Long.
            val resizeBitmap = Bitmap.createScaledBitmap(bitmap, 9, 8, true)
            val greyData = ArrayList<List<Float>>(8)
            for (i in 0..7) {
                val row = ArrayList<Float>(9)
                for (j in 0..8) {
                    // getColor takes x then y, so j walks across the columns of row i.
                    row.add(resizeBitmap.getColor(j, i).luminance())
                }
                greyData.add(row)
            }

            //For each row, and for each pair, if first pixel is lesser than the second then true, else false
            var bits = 0x0L
            var count = 0L
            for (row in greyData) {
                for (i in 0 until row.size - 1) {
                    val left = row[i]
                    val right = row[i + 1]
                    if (left < right) { //dont use reversed order
                        // The first comparison lands in the highest bit, so bits are filled from
                        // most to least significant. For example, count 0 sets 0x8000000000000000,
                        // and count 8, the first pair of row 1, sets bit 55.
                        bits = bits or (1L shl (63 - count.toInt()))
                    }
                    count += 1
                }
            }

            //Finished thumb hash
            val format =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSY
                } else {
                    Bitmap.CompressFormat.JPEG
                }
            // The full decoded bitmap is stored at quality 80, using WEBP_LOSSY on R and later and
            // JPEG before that.
            bitmap.compress(format, 80, byteArrayOutputStream)
            val finalThumb = cacheStorage.saveThumbnail(byteArrayOutputStream, mediaId, forced)
            byteArrayOutputStream.reset()
            // The bitmap is recycled only after it has been compressed and saved, because it
            // cannot be used once recycled.
            bitmap.recycle()
            return if (finalThumb == null) Pair("", 0L) else Pair(finalThumb, bits)
        }
        return Pair("", 0L)
    }

    /**
     * The runtime check below repeats the annotation, so callers on older releases get empty lists
     * instead of a failure.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun queryMediaIds(context: Context, shortenLimit: Boolean, splitByType: Boolean = false, trashedOnly: Boolean = false): Pair<List<Long>, List<Long>> {
        // Only R and later run the query; older releases get two empty lists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Pair(emptyList(), emptyList())
        }
        val fileProjection = if (splitByType) {
            arrayOf( MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE)
        } else {
            arrayOf( MediaStore.Files.FileColumns._ID)
        }
        // The one excluded MIME type is bound through the ? placeholder by the selection
        // arguments.
        val selection = "(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}) AND  ${MediaStore.Files.FileColumns.MIME_TYPE} != ?"
        val queryArgs = Bundle().apply {
            // Return only images and videos.
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            if (shortenLimit) {
                // With shortenLimit, at most one row comes back, the most recently modified.
                putInt(ContentResolver.QUERY_ARG_LIMIT, 1)
            }
            //Placeholders used to avoid SQL injection
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("image/vnd.djvu"))
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")
            // Trashed items are included by default. The next line swaps this for trashed items
            // only.
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
            // trashedOnly narrows it to the trash alone.
            if (trashedOnly) putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY)
        }
        return context.contentResolver.query(
            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
            fileProjection,
            queryArgs,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) {
                // An empty cursor yields null, which the elvis operator turns into two empty
                // lists, as it does when query itself returns null.
                return@use null
            }
            if (splitByType) {
                val videoIds = ArrayList<Long>()
                val imageIds = ArrayList<Long>()
                do {
                    val id = cursor.getLong(0)
                    val mediaType = cursor.getInt(1)
                    // Any media type other than video goes into the image list.
                    if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        videoIds.add(id)
                    } else {
                        imageIds.add(id)
                    }
                } while (cursor.moveToNext())
                // This return leaves the function from inside use, which still closes the cursor.
                // Images come first and videos second.
                return Pair(imageIds, videoIds)
            }
            // Without splitting, every id goes into the first list in cursor order, and the second
            // list stays empty.
            val mediaIds = (0 until cursor.count).map {
                cursor.moveToPosition(it)
                cursor.getLong(0)
            }
            Pair(mediaIds, emptyList<Long>())
        }
            ?: return Pair(emptyList(), emptyList())
    }
}
