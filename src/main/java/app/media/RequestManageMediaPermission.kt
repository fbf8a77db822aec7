package app.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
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
        val callback = result
        val ctx = context
        // Held past this method only when the request is launched; every other path unlocks here.
        repository.manageMediaMutex.lock()
        try {
            // MediaStore.canManageMedia needs Android 12 (S). On older versions, or when access is
            // already granted, nothing is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val allowed = MediaStore.canManageMedia(ctx)
                if (!allowed) {
                    val action = Settings.ACTION_REQUEST_MANAGE_MEDIA
                    val base = Intent(action)
                    val path = ctx.packageName
                    val uri = Uri.parse("package:$path")
                    val intent = base.setData(uri)
                    // Set before launching, so the answer can reach this callback.
                    repository.manageMediaResult = ResultHandler(callback, 2)
                    val packageName = path
                    launcher?.launch(packageName)
                    return
                }
            }
            // Nothing was launched: true when access is already granted, false before S.
            callback.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            repository.manageMediaMutex.unlock()
        } catch (e: Exception) {
            Log.e("requestManageMedia", "$e")
            // The caller hears false when the request could not be made.
            callback.success(false)
            repository.manageMediaMutex.unlock()
        }
    }
}
