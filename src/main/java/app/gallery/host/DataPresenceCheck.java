/*
 * Coroutine predicate over gallery items. invoke calls create for a new instance, then runs
 * invokeSuspend on it at once and returns its Boolean without ever suspending; the receiving
 * instance itself keeps no item.
 */
package app.gallery.host;

import app.messages.codec.GalleryItem;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend predicate that yields true when the emitted item is non-null. create stores the item on a
 * fresh instance for every call.
 */
public final class DataPresenceCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object item;

    @Override
    public final Object invoke(final Object item, final Object completion) {
        // A value that is not a GalleryItem fails this cast with ClassCastException; null passes
        // the cast and yields false.
        final GalleryItem galleryItem = (GalleryItem) item;
        return ((DataPresenceCheck) this.create(galleryItem, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(final Object item, final Continuation continuation) {
        final DataPresenceCheck dataPresenceCheck = new DataPresenceCheck(2, continuation);
        dataPresenceCheck.item = item;
        return dataPresenceCheck;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Rethrows if the resumed result carries a failure, before the item is tested.
        ResultKt.throwOnFailure(result);
        return (GalleryItem) this.item != null;
    }

    public DataPresenceCheck(final int arity, final Continuation continuation) {
        super(arity, continuation);
    }
}
