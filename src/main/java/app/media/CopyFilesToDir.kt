/*
 * Copies or moves MediaStore images and videos, given by id over a Flutter method call, to a
 * destination through FileCopier. Each failing argument check answers the caller with an error and
 * returns before any lock is taken. The ids then become external-volume content URIs and go to the
 * copier in two batches, images first, while the repository's copyMutex is held. The caller gets
 * exactly one answer, success or error, and listeners are notified afterwards in either case.
 */
package app.media

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import activity.FileCopier
import app.thumbnail.ThumbnailHasher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CopyFilesToDir(
    private val data: MethodCall,
    private val result: MethodChannel.Result,
    private val repo: TrashRepository,
    private val copier: FileCopier,
    private val hasher: ThumbnailHasher,
) {
    suspend operator fun invoke(){
        val dest = data.argument<String>("dest")
        val images = data.argument<List<Long>>("images")
        val videos = data.argument<List<Long>>("videos")
        val move = data.argument<Boolean>("move")
        val newDir = data.argument<Boolean>("newDir")
        val volumeName = data.argument<String>("volumeName")

        if(dest == null){
            result.error("dest is empty", "", "")
            return
        }
        if(images == null || videos == null || move == null || newDir == null){
            result.error("media or move or newDir or videos is empty", "", "")
            return
        }
        // volumeName may be null only when newDir is true; newDir=false with no volumeName is
        // rejected here.
        if(newDir == false && volumeName == null){
            result.error("if newDir is false, volumeName should be supplied", "", "")
            return
        }
        try {
            repo.copyMutex.lock()
            val imageUris = mutableListOf<Uri>()
            for (id in images) {
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), id)
                imageUris.add(uri)
            }
            val videoUris = mutableListOf<Uri>()
            for (id in videos) {
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), id)
                videoUris.add(uri)
            }
            if(imageUris.isNotEmpty()) {
                // The fourth argument is true for the image batch and false for the video batch;
                // an empty list skips its call.
                copier.copyFiles(imageUris, volumeName, true, newDir, move, dest)
            }
            if(videoUris.isNotEmpty()) {
                copier.copyFiles(videoUris, volumeName, false, newDir, move, dest)
            }
            result.success(null)
        } catch (e:Exception){
            result.error(e.toString(), null, null)
            Log.e("copy files old", e.toString())
        } finally {
            repo.copyMutex.unlock()
        }
        // This runs after the finally block, so it happens on success and failure alike, once the
        // lock is released.
        repo.notifyChanged(hasher.mainScope)
    }
}
