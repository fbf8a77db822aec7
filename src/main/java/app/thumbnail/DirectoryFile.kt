package app.thumbnail

/**
 * A file given by path; [id] names its thumbnail in the cache.
 */
class DirectoryFile(
    val id: Long,
    val path: String,
)
