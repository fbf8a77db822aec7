package app.thumbnail

/**
 * Removes the given entries through the cache storage.
 */
internal suspend fun removeEntriesCoroutine(
    manager: ThumbnailHasher,
    entries: List<Any>,
    force: Boolean,
) {
    // Entries and the force flag go to the storage as given, unfiltered.
    manager.cacheStorage.remove(entries, force)
}
