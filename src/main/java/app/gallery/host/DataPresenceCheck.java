package app.gallery.host;

import app.messages.codec.GalleryItem;

import compat.EnvelopeFactory;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import tasks.SuspendTask;

/**
 * Suspend predicate that yields true when the emitted item is non-null. create stores the item on a
 * fresh instance for every call.
 */
public final class DataPresenceCheck extends SuspendTask implements Function2<Object, Object, Object> {
    public Object item;

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final GalleryItem galleryItem = (GalleryItem) o;
        return ((DataPresenceCheck) this.create((Continuation) o2, galleryItem)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(final Continuation continuation, final Object item) {
        final DataPresenceCheck dataPresenceCheck = new DataPresenceCheck(2, continuation);
        dataPresenceCheck.item = item;
        return dataPresenceCheck;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        EnvelopeFactory.throwOnFailure(o);
        // Casting null succeeds, so a null item returns false instead of throwing.
        return (GalleryItem) this.item != null;
    }

    public DataPresenceCheck(final int n, final Continuation continuation) {
        super(n, continuation);
    }
}
