/*
 * Coroutine body that moves the host's ViewPager2 to a given page without smooth scrolling. create
 * copies host and position into a new instance bound to the given continuation, and invoke runs
 * that copy at once.
 */
package app.gallery.host;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SeekContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final GalleryPlatformView host;
    public final long position;

    public SeekContinuation(GalleryPlatformView host, long position, Continuation continuation) {
        super(2, continuation);
        this.host = host;
        this.position = position;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SeekContinuation(this.host, this.position, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SeekContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ViewPager2 pager = this.host.pager;
        // If the pager does not exist, the request is dropped and nothing happens.
        if (pager != null) {
            // setCurrentItem takes an int, so the long position is cast; false jumps straight to
            // the page with no animation.
            pager.setCurrentItem((int) this.position, false);
        }
        return Unit.INSTANCE;
    }
}
