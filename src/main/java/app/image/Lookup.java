package app.image;

import android.graphics.drawable.Drawable;

import coil3.Extras;
import coil3.ExtrasKt;
import coil3.Image;
import coil3.Image_androidKt;
import coil3.request.Options;

/** Coil look-ups the decoder uses: a request option's extra, and a drawable as a Coil image. */
public final class Lookup {
   private Lookup() {
   }

   public static <T> T getExtra(Options options, Extras.Key<T> key) {
      return ExtrasKt.getExtra(options, key);
   }

   // A BitmapDrawable becomes a BitmapImage of its bitmap.
   public static Image wrap(Drawable drawable) {
      return Image_androidKt.asImage(drawable);
   }
}
