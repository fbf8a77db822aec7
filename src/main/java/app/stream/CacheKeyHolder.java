package app.stream;

import coil3.memory.MemoryCache;

/** A memory-cache entry's key, from which ResourceTask kind 5 derives a cache key string. */
public final class CacheKeyHolder {
   public final MemoryCache.Key key;

   public CacheKeyHolder(MemoryCache.Key key) {
      this.key = key;
   }
}
