/*
 * Takes the repository's pickMutex and stores a SetDefaultCallback, built from the caller's string
 * argument, as the pending pick result. It then launches the document picker with an empty array;
 * the lock stays held when this returns.
 */
package app.media

import android.content.Context
import app.factories.FilePickerLaunchers
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RequestStoragePermission(
    private val data: MethodCall,
    private val launchers: FilePickerLaunchers,
    private val repo: TrashRepository,
    private val result: MethodChannel.Result,
    private val context: Context,
) {
    suspend operator fun invoke(){
        val toConfirm = data.arguments as String
        repo.pickMutex.lock()
        repo.pickDirectoryResult = SetDefaultCallback(repo, result, toConfirm, context)
        launchers.openDocumentLauncher.launch(arrayOf<String>())
    }
}
