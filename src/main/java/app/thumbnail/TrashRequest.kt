package app.thumbnail

import android.net.Uri

/**
 * A copy (or move) of [images] and [videos] into [dest], parked
 * until the user grants write access. [result] gets null on success, else the error text.
 */
class TrashRequest(
    @JvmField val images: List<Uri>,
    @JvmField val videos: List<Uri>,
    @JvmField val move: Boolean,
    @JvmField val dest: String,
    @JvmField val newDir: Boolean,
    @JvmField val volumeName: String?,
    @JvmField val result: (String?) -> Unit,
)
