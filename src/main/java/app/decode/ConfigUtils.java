package app.decode;

import android.graphics.Bitmap;

public final class ConfigUtils {
   private ConfigUtils() {
   }

   // A bitmap that is redrawn onto a Canvas cannot use HARDWARE, which a Canvas cannot draw from
   // software.
   public static boolean needsArgb(Bitmap.Config config) {
      return config == Bitmap.Config.HARDWARE;
   }
}
