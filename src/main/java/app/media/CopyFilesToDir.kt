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
    private val logger: MethodChannel.Result,
    private val repo: TrashRepository,
    private val copier: FileCopier,
    private val trashHelper: ThumbnailHasher,
) {
    suspend operator fun invoke(){
        val dest = data.argument<String>("dest")
        val images = data.argument<List<Long>>("images")
        val videos = data.argument<List<Long>>("videos")
        val move = data.argument<Boolean>("move")
        val newDir = data.argument<Boolean>("newDir")
        val volumeName = data.argument<String>("volumeName")

        // These checks run before the lock is taken, so the early returns have nothing to release.
        if(dest == null){
            logger.error("dest is empty", "", "")
            return
        }
        if(images == null || videos == null || move == null || newDir == null){
            logger.error("media or move or newDir or videos is empty", "", "")
            return
        }
        if(newDir == false && volumeName == null){
            logger.error("if newDir is false, volumeName should be supplied", "", "")
            return
        }
        try {
            // Locked inside the try, so the finally releases it even when a copy throws.
            repo.requestChannel.lock()
            val imIds = mutableListOf<Uri>()
            for (i in images) {
                val id = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), i)
                imIds.add(id)
            }
            val vidIds = mutableListOf<Uri>()
            for (v in videos) {
                val vid = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), v)
                vidIds.add(vid)
            }
            // Images and videos are copied in separate calls, with the flag set to true for images
            // and false for videos. An empty list is skipped.
            if(imIds.isNotEmpty()) {
                copier.copyFiles(imIds, volumeName, true, newDir, move, dest)
            }
            if(vidIds.isNotEmpty()) {
                copier.copyFiles(vidIds, volumeName, false, newDir, move, dest)
            }
            // Reached only if both copy calls complete without throwing.
            logger.success(null)
        } catch (e:Exception){
            logger.error(e.toString(), null, null)
            Log.e("copy files old", e.toString())
        } finally {
            repo.requestChannel.unlock()
        }
        // Runs after the unlock, on both the success and the failure path.
        repo.notifyChanged(trashHelper.mainScope)
    }
}
