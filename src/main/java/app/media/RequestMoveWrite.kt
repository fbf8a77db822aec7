/*
 * Starts a copy or move that needs the user's write permission, on Android R and later. It takes
 * the repository's copyMutex before reading arguments and releases it on each rejected argument.
 * It then stores a TrashRequest holding the URIs, options and a ResultHandler in the repository
 * and launches a system write request through copyFilesLauncher. After a successful launch, the
 * lock is still held and the Flutter result is unanswered when this returns; the stored request
 * carries that result onward.
 */
package app.media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import app.factories.FilePickerLaunchers
import app.thumbnail.TrashRequest
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RequestMoveWrite(
    private val data: MethodCall,
    private val launchers: FilePickerLaunchers,
    private val repo: TrashRepository,
    private val result: MethodChannel.Result,
    private val context: Context,
) {
        @RequiresApi(Build.VERSION_CODES.R)
        suspend operator fun invoke(){
            // The lock is taken before validation, so every early return below must unlock before
            // answering, or later requests would wait forever.
            repo.copyMutex.lock()
            val dest = data.argument<String>("dest")
            val images = data.argument<List<Long>>("images")
            val videos = data.argument<List<Long>>("videos")
            val move = data.argument<Boolean>("move")
            val newDir = data.argument<Boolean>("newDir")
            val volumeName = data.argument<String>("volumeName")

            if(dest == null){
                repo.copyMutex.unlock()
                result.error("dest is empty", "", "")
                return
            }
            if(images == null || videos == null || move == null || newDir == null){
                repo.copyMutex.unlock()
                result.error("media or move or newDir or videos is empty", "", "")
                return
            }
            if(newDir == false && volumeName == null){
                repo.copyMutex.unlock()
                result.error("if newDir is false, volumeName should be supplied", "", "")
                return
            }
            try {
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
                // The request is stored before the launch so it is already in place when the
                // launcher's outcome arrives; ResultHandler gets 0 here, while RequestRenameWrite
                // passes 1.
                repo.trashRequest = TrashRequest(images = imageUris,
                    videos = videoUris,
                    move = move,
                    dest = dest,
                    newDir = newDir,
                    volumeName = volumeName,
                    result = ResultHandler(result, 0))
                // A single write request covers images and videos together, so the user is asked
                // once.
                val req = MediaStore.createWriteRequest(context.contentResolver, imageUris + videoUris)
                launchers.copyFilesLauncher.launch(IntentSenderRequest.Builder(req.intentSender).build())
            } catch (e:Exception){
                // Without this unlock, a failed launch would keep the lock held and block every
                // later request. The caller hears the error.
                result.error(e.toString(), "", "")
                repo.copyMutex.unlock()
            }
        }
}
