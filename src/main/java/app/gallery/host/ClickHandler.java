/*
 * Click listener that forwards taps to Flutter. For which 0 it treats target as a PageViewHolder
 * and starts a GalleryTapSender coroutine on the main dispatcher; any other which does nothing.
 */
package app.gallery.host;

import android.view.View;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class ClickHandler implements View.OnClickListener {
    public final int which;
    public final Object target;

    public ClickHandler(
            final Object target,
            final int which) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final Object owner = this.target;
        switch (this.which) {
            case 0:
                {
                    // Report the tap to Flutter in a new coroutine
                    final MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
                    // Each tap gets a new scope with no parent job, so the launch is not cancelled
                    // when the view or holder goes away. The cast throws ClassCastException if
                    // target is not a PageViewHolder.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new GalleryTapSender((PageViewHolder) owner, null));
                    return;
                }
        }
    }
}
