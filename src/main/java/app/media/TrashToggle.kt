package app.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.flutter.plugin.common.MethodChannel

/**
 * The folder pick answer of SetTrashEnabled. The picked tree's grant is kept across restarts when
 * the trash is enabled and given back when it is disabled; the call hears the tree's Uri, or null
 * when nothing was picked.
 */
class TrashToggle(
    private val repo: TrashRepository,
    private val result: MethodChannel.Result,
    private val enabled: Boolean,
    private val context: Context,
) : (Pair<String, String>?) -> Unit {
    override fun invoke(pick: Pair<String, String>?) {
        try {
            if (pick != null) {
                val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                val tree = Uri.parse(pick.first)
                if (enabled) {
                    context.contentResolver.takePersistableUriPermission(tree, flags)
                } else {
                    context.contentResolver.releasePersistableUriPermission(tree, flags)
                }
            }
            result.success(pick?.first)
        } catch (e: Exception) {
            result.error(e.toString(), null, null)
        }
    }
}
