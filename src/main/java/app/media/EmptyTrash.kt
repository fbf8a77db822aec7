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
    private val trashHelper: ThumbnailHasher,
    private val context: Context,
    private val settings: FilePickerLaunchers,
) {
    @RequiresApi(Build.VERSION_CODES.R)
    suspend operator fun invoke() {
        // Held across the query and the dialog launch, and released below on both the empty and
        // the non-empty path.
        trashHelper.store.lock()
        val (images, vids) = trashHelper.queryMediaIds(context, shortenLimit = false, returnDimensions = true, trashedOnly = true)
        // With nothing to delete, no dialog is shown and the lock is simply released.
        if(images.isEmpty() && vids.isEmpty()){

        } else {
            val imIds = mutableListOf<Uri>()
            for (i in images) {
                val id = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), i)
                imIds.add(id)
            }
            val vidIds = mutableListOf<Uri>()
            for (v in vids) {
                val vid = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), v)
                vidIds.add(vid)
            }
            try {
                // A single system confirmation covers both lists. Nothing is deleted until the
                // user accepts it.
                val req = MediaStore.createDeleteRequest(context.contentResolver, imIds + vidIds)

                settings.pickMediaLauncher.launch(IntentSenderRequest.Builder(req.intentSender).build())
            } catch (e: Exception) {
                // A failure is only logged. Execution still falls through to the unlock.
                Log.e("emptyTrash", e.toString())
            }
        }
        trashHelper.store.unlock()
    }
}
