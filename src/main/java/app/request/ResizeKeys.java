package app.request;

import coil3.Extras;
import coil3.request.ImageRequestsKt;
import coil3.size.Size;

/** The request option that caps a decoded bitmap's size. */
public final class ResizeKeys {
   public static final Extras.Key<Size> MODE = ImageRequestsKt.getMaxBitmapSize(Extras.Key.Companion);

   private ResizeKeys() {
   }
}
