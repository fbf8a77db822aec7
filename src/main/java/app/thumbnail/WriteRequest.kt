package app.thumbnail

import android.net.Uri

/** A move of [uris] into [directory], parked until the user grants write access. */
class WriteRequest(
    @JvmField val directory: String,
    @JvmField val uris: List<Uri>,
    @JvmField val result: (Boolean) -> Unit,
)
