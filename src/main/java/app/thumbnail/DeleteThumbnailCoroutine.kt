package app.thumbnail

/**
 * Deletes thumbnails through the cache storage.
 */
internal suspend fun deleteThumbnailCoroutine(manager: ThumbnailHasher, force: Boolean) {
    // The force flag goes to the storage unchanged; nothing is checked here.
    manager.cacheStorage.delete(force)
}
