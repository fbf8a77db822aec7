package app.decode;

import java.io.Closeable;

public final class ImageUtils {
   private ImageUtils() {
   }

   // A BitmapFactory density: the value rounded to the nearest int.
   public static int toDensity(double value) {
      return (int) Math.round(value);
   }

   // Closes closeable; a close failure is thrown when cause is null and attached to cause otherwise.
   public static void closeFinally(Closeable closeable, Throwable cause) throws java.io.IOException {
      if (closeable == null) {
         return;
      }
      if (cause == null) {
         closeable.close();
         return;
      }
      try {
         closeable.close();
      } catch (Throwable closeError) {
         cause.addSuppressed(closeError);
      }
   }
}
