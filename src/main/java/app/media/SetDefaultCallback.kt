package app.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.flutter.plugin.common.MethodChannel

/**
 * The folder pick answer of RequestStoragePermission. The pick confirms the asked storage when
 * its path (the part before the colon, e.g. "/document/primary") ends with [toConfirm]; then its
 * grant is kept across restarts and the call hears the picked Uri, otherwise null.
 */
class SetDefaultCallback(
    private val repo: TrashRepository,
    private val result: MethodChannel.Result,
    private val toConfirm: String,
    private val context: Context,
) : (Pair<String, String>?) -> Unit {
    override fun invoke(pick: Pair<String, String>?) {
        try {
            if (pick != null && pick.second.endsWith(toConfirm)) {
                val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                context.contentResolver.takePersistableUriPermission(Uri.parse(pick.first), flags)
                result.success(pick.first)
            } else {
                result.success(null)
            }
        } catch (e: Exception) {
            result.error(e.toString(), null, null)
        }
    }
}
