/*
 * Starts a write-permission request for a list of URIs bound for dest, on Android R and later,
 * under the repository's moveMutex. A WriteRequest with a ResultHandler is stored in
 * repo.moveRequest before moveMediaLauncher is launched. The lock is released here only if that
 * fails, after the caller gets the error.
 */
package app.media

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import app.factories.FilePickerLaunchers
import app.thumbnail.WriteRequest
import io.flutter.plugin.common.MethodChannel

class RequestRenameWrite(private val repo: TrashRepository, private val dest: String,
                         private val uris: ArrayList<Uri>, private val launchers: FilePickerLaunchers,
                         private val context: Context, private val result: MethodChannel.Result,
) {
    @RequiresApi(Build.VERSION_CODES.R)
    suspend operator fun invoke(){
        repo.moveMutex.lock()
        try {
            repo.moveRequest = WriteRequest(dest, uris, ResultHandler(result, 1))
            val req = MediaStore.createWriteRequest(context.contentResolver, uris)
            launchers.moveMediaLauncher.launch(IntentSenderRequest.Builder(req.intentSender).build())
        } catch (e:Exception){
            result.error(e.toString(), "", "")
            repo.moveMutex.unlock()
        }
    }
}
