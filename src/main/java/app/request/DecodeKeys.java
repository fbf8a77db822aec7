package app.request;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;

import coil3.Extras;
import coil3.request.ImageRequests_androidKt;
import coil3.request.Options;

/** The request options a bitmap decode reads. */
public final class DecodeKeys {
   public static final Extras.Key<ColorSpace> COLOR_SPACE = ImageRequests_androidKt.getColorSpace(Extras.Key.Companion);
   public static final Extras.Key<Boolean> PREMULTIPLIED = ImageRequests_androidKt.getPremultipliedAlpha(Extras.Key.Companion);
   public static final Extras.Key<Bitmap.Config> CONFIG = ImageRequests_androidKt.getBitmapConfig(Extras.Key.Companion);
   public static final Extras.Key<Boolean> RGB565_FOR_JPEG = ImageRequests_androidKt.getAllowRgb565(Extras.Key.Companion);

   private DecodeKeys() {
   }

   // The colour space the request asks for, or null for the image's own.
   public static ColorSpace find(Options options) {
      return ImageRequests_androidKt.getColorSpace(options);
   }
}
