package app.decode;

import android.graphics.Paint;

/** The paint the decoder redraws rotated or mirrored bitmaps with (bitmap filtering on). */
public final class Paints {
   public static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

   private Paints() {
   }
}
