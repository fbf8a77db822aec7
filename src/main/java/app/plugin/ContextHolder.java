package app.plugin;

import android.content.Context;

/**
 * Carries the context that the image loader's default memory cache is sized from
 * (ResourceTask kind 2).
 */
public final class ContextHolder {
   public final Context context;

   public ContextHolder(Context context) {
      this.context = context;
   }
}
