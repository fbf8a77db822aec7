package app.cache;

import android.content.Context;

import coil3.memory.MemoryCache;

/**
 * Builds the image loader's memory cache, sized as a fraction of the app's available memory.
 */
public final class CacheBuilder {
   private final MemoryCache.Builder builder = new MemoryCache.Builder();

   // fraction is the share of the app's memory the cache may hold, e.g. 0.25.
   public final void init(double fraction, Context context) {
      builder.maxSizePercent(context, fraction);
   }

   public final MemoryCache build() {
      return builder.build();
   }
}
