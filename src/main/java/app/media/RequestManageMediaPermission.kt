package app.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import app.messages.codec.ResultCallback

class RequestManageMediaPermission(
    private val repository: TrashRepository,
    private val context: Context,
    private val launcher: ActivityResultLauncher<String>,
    private val result: ResultCallback
) {
    suspend fun run() {
        val callback = result
        val ctx = context
        // Only the failure path unlocks here. On success the lock is still held when this returns.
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
                    launcher.launch(packageName)
                }
            }
        } catch (e: Exception) {
            Log.e("requestManageMedia", "$e")
            // The caller hears false when the request could not be made.
            callback.onResult(false)
            repository.manageMediaMutex.unlock()
        }
    }
}
