package app.exif;

import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the EXIF orientation tag (1 to 8; 1 is upright) of an image stream. The stream is read
 * when the parser is built and is not closed.
 */
public final class ExifParser {
   private static final String TAG = "ExifParser";
   public static final boolean LOGGABLE = Log.isLoggable(TAG, Log.DEBUG);

   private final ExifInterface exif;

   public ExifParser(InputStream stream) throws IOException {
      exif = new ExifInterface(stream);
   }

   // The orientation tag's value, or defaultValue when the image has none.
   public int getOrientation(int defaultValue) {
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, defaultValue);
      if (LOGGABLE) {
         Log.d(TAG, "orientation " + orientation);
      }
      return orientation;
   }
}
