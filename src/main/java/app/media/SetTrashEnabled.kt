/*
 * Takes the repository's pickMutex and stores a TrashToggle, carrying the requested enabled flag,
 * as the pending pick result. It then launches the directory-tree picker; the lock stays held when
 * this returns.
 */
package app.media

import android.content.Context
import app.factories.FilePickerLaunchers
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SetTrashEnabled(
    private val data: MethodCall,
    private val launchers: FilePickerLaunchers,
    private val repo: TrashRepository,
    private val result: MethodChannel.Result,
    private val context: Context,
) {
    suspend operator fun invoke(){
        val enabled = data.arguments as Boolean
        repo.pickMutex.lock()
        repo.pickDirectoryResult = TrashToggle(repo, result, enabled, context)
        launchers.openDocumentTreeLauncher.launch(Pair(true, null))
    }
}
