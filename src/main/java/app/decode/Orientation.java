package app.decode;

/**
 * How the stored pixels are turned to show the image upright: a clockwise rotation in degrees
 * (0, 90, 180 or 270), after a horizontal mirror when flipped.
 */
public final class Orientation {
   public static final Orientation NONE = new Orientation(0, false);

   public final int rotation;
   public final boolean flipped;

   public Orientation(int rotation, boolean flipped) {
      this.rotation = rotation;
      this.flipped = flipped;
   }
}
