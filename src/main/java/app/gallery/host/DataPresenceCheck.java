package app.gallery.host;

import app.messages.codec.GalleryItem;

/**
 * Suspend predicate that yields true when the emitted item is non-null. i stores the item on a
 * fresh instance for every call.
 */
public final class DataPresenceCheck extends W3.h_2 implements d4.p_2 {
    public Object item;

    @Override
    public final Object g(final Object o, final Object o2) {
        final GalleryItem galleryItem = (GalleryItem) o;
        return ((DataPresenceCheck) this.i((U3.d_2) o2, galleryItem)).k(R3.g_2.a);
    }

    @Override
    public final U3.d_2 i(final U3.d_2 continuation, final Object item) {
        final DataPresenceCheck dataPresenceCheck = new DataPresenceCheck(2, continuation);
        dataPresenceCheck.item = item;
        return dataPresenceCheck;
    }

    @Override
    public final Object k(final Object o) {
        a.a_2.H(o);
        // Casting null succeeds, so a null item returns false instead of throwing.
        return (GalleryItem) this.item != null;
    }

    public DataPresenceCheck(final int n, final U3.d_2 continuation) {
        super(n, continuation);
    }
}
