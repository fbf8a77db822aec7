/*
 * Asks the user to permanently delete every trashed image and video, on Android R and later. While
 * holding the hasher's emptyTrashMutex, it queries trashed ids split by type and turns them into
 * external-volume content URIs. It then launches one system delete request for all of them through
 * pickMediaLauncher. Nothing is launched when both lists are empty.
 */
package app.media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import app.factories.FilePickerLaunchers
import app.thumbnail.ThumbnailHasher

class EmptyTrash(
    private val hasher: ThumbnailHasher,
    private val context: Context,
    private val launchers: FilePickerLaunchers,
) {
    @RequiresApi(Build.VERSION_CODES.R)
    suspend operator fun invoke() {
        hasher.emptyTrashMutex.lock()
        val (images, videos) = hasher.queryMediaIds(context, shortenLimit = false, splitByType = true, trashedOnly = true)
        if(images.isEmpty() && videos.isEmpty()){

        } else {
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
            try {
                // Images and videos are joined so the user confirms once; a failure to build or
                // launch is only logged and the caller gets no signal.
                val req = MediaStore.createDeleteRequest(context.contentResolver, imageUris + videoUris)

                launchers.pickMediaLauncher.launch(IntentSenderRequest.Builder(req.intentSender).build())
            } catch (e: Exception) {
                Log.e("emptyTrash", e.toString())
            }
        }
        // The catch swallows errors, so this unlock is always reached; it does not wait for the
        // user's answer to the launched request.
        hasher.emptyTrashMutex.unlock()
    }
}
