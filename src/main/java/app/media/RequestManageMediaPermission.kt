package app.media

import android.content.Context
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import io.flutter.plugin.common.MethodChannel

class RequestManageMediaPermission(
    private val repository: TrashRepository,
    private val context: Context,
    private val launcher: ActivityResultLauncher<String>?,
    private val result: MethodChannel.Result
) {
    suspend fun run() {
        // Held past this method only when the request is launched; every other path unlocks here.
        repository.manageMediaMutex.lock()
        try {
            // MediaStore.canManageMedia needs Android 12 (S). On older versions, or when access is
            // already granted, nothing is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val allowed = MediaStore.canManageMedia(context)
                if (!allowed) {
                    val packageName = context.packageName
                    // Set before launching, so the answer can reach this callback.
                    repository.manageMediaResult = ResultHandler(result, 2)
                    launcher?.launch(packageName)
                    return
                }
            }
            // Nothing was launched: true when access is already granted, false before S.
            result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            repository.manageMediaMutex.unlock()
        } catch (e: Exception) {
            Log.e("requestManageMedia", "$e")
            // The caller hears false when the request could not be made.
            result.success(false)
            repository.manageMediaMutex.unlock()
        }
    }
}
