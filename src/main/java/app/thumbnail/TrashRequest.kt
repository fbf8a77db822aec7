package app.thumbnail

import android.net.Uri

/**
 * A copy (or move) of images ([files]) and videos ([directories]) into [targetDirectory], parked
 * until the user grants write access. [result] gets null on success, else the error text.
 */
class TrashRequest(
    @JvmField val files: List<Uri>,
    @JvmField val directories: List<Uri>,
    @JvmField val keepName: Boolean,
    @JvmField val targetDirectory: String,
    @JvmField val useTrash: Boolean,
    @JvmField val targetName: String?,
    @JvmField val result: (String?) -> Unit,
)
