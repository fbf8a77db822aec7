package app.metadata;

import app.stream.StreamSource;

/** An image whose EXIF orientation ResourceTask kind 6 reads. */
public final class Holder {
   public final StreamSource source;

   public Holder(StreamSource source) {
      this.source = source;
   }
}
