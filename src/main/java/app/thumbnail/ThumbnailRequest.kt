package app.thumbnail

/**
 * A queued thumbnail request: [source] is a media-store id (Long) or a [DirectoryFile];
 * [store] lets the saved thumbnail replace an existing file; [callback] gets the
 * thumbnail's path and hash.
 */
class ThumbnailRequest(
    val source: Any,
    val store: Boolean,
    val callback: (String, Long) -> Unit,
)
