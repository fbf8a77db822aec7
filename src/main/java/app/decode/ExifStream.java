package app.decode;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream the EXIF reader reads the orientation from: a peek of the image source, so reading
 * it does not consume the bytes the decoder reads afterwards.
 */
public final class ExifStream extends FilterInputStream {
   public ExifStream(InputStream in) {
      super(in);
   }
}
