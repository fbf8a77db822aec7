/*
 * Starts a user-confirmed rename of a media item for a Flutter method call. It reads uri, newName
 * and notify from the call, stores them as the repository's pending rename and launches the system
 * write-access prompt for that uri. The repository's rename mutex is locked on entry and stays
 * locked once the prompt launches, so a second call suspends until the lock is released elsewhere.
 */
package app.media

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.activity.result.IntentSenderRequest
import app.files.RenameRequest
import app.factories.FilePickerLaunchers
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RenameMediaFile(
    private val repository: TrashRepository,
    private val call: MethodCall,
    private val launchers: FilePickerLaunchers,
    private val result: MethodChannel.Result,
    private val context: Context
) {
    suspend fun run() {
        // Held until the write request finishes, or released here on failure
        repository.renameMutex.lock()
        try {
            // A missing or wrongly typed field throws here, so the catch releases the lock, logs
            // and answers the error.
            val uri = call.argument<Any>("uri") as String? ?: throw Exception("empty uri")
            val newName = call.argument<Any>("newName") as String? ?: throw Exception("empty name")
            val notify = call.argument<Any>("notify") as Boolean? ?: throw Exception("empty notify")
            val parsedUri = Uri.parse(uri)
            val info = RenameRequest(parsedUri, newName, notify)
            // While the lock is held, no other run of this class can overwrite this field.
            repository.renameRequest = info
            val sender = launchers.moveFilesLauncher
            val resolver = context.contentResolver
            // Asks MediaStore for a PendingIntent that prompts the user to grant write access to
            // just this one uri.
            val writePermission = MediaStore.createWriteRequest(resolver, listOf(parsedUri))
            sender.launch(IntentSenderRequest.Builder(writePermission.intentSender).build())
            // This success reports only that the prompt was launched, not the rename's outcome.
            result.success(null)
        } catch (e: Exception) {
            repository.renameMutex.unlock()
            Log.e("rename", "$e")
            result.error(e.toString(), "", "")
        }
    }
}
