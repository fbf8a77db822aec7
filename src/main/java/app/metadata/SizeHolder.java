package app.metadata;

/** The EXIF orientation (1 to 8, 0 when absent) read by ResourceTask kind 6. */
public final class SizeHolder {
   public final int orientation;

   public SizeHolder(int orientation) {
      this.orientation = orientation;
   }
}
