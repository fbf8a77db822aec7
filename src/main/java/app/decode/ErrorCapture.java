package app.decode;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * Records a read failure of the source it wraps and still throws it: BitmapFactory swallows read
 * errors, so the decoder reads error afterwards and rethrows it.
 */
public final class ErrorCapture extends ForwardingSource {
   public Exception error;

   public ErrorCapture(Source delegate) {
      super(delegate);
   }

   @Override
   public long read(Buffer sink, long byteCount) throws IOException {
      try {
         return super.read(sink, byteCount);
      } catch (Exception e) {
         error = e;
         throw e;
      }
   }
}
