package app.decode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The MIME types whose EXIF orientation the decoder reads before decoding. */
public final class SupportedTypes {
   // The formats that keep their EXIF block ahead of the pixel data.
   public static final SupportedTypes EXIF = new SupportedTypes("image/jpeg", "image/webp", "image/heic", "image/heif");

   private final Set<String> mimeTypes;

   public SupportedTypes(String... mimeTypes) {
      this.mimeTypes = new HashSet<>(Arrays.asList(mimeTypes));
   }

   public boolean isSupported(String mimeType) {
      return mimeType != null && mimeTypes.contains(mimeType);
   }
}
