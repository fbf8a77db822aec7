package app.files

import android.net.Uri

/** A new display name for [uri], parked until the user grants write access. */
class RenameRequest(
    @JvmField val uri: Uri,
    @JvmField val displayName: String,
    @JvmField val refresh: Boolean,
)
