package app.gallery.host;

import androidx.viewpager2.widget.ViewPager2;

import compat.EnvelopeFactory;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import tasks.SuspendTask;

/**
 * Coroutine body that moves the pager to the given page.
 */
public final class SeekContinuation extends SuspendTask implements Function2<Object, Object, Object> {

    public final GalleryPlatformView host;
    public final long position;

    public SeekContinuation(GalleryPlatformView GalleryPlatformView, long j, Continuation continuation) {
        super(2, continuation);
        this.host = GalleryPlatformView;
        this.position = j;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new SeekContinuation(this.host, this.position, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SeekContinuation) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        EnvelopeFactory.throwOnFailure(obj);
        ViewPager2 pager = this.host.pager;
        // With no pager attached, the request is dropped.
        if (pager != null) {
            // The long position is narrowed to int. Values beyond int range wrap.
            pager.setCurrentItem((int) this.position, false);
        }
        return Unit.INSTANCE;
    }
}
