/*
 * Page-change callback for a ViewPager2, with one of two modes fixed by its constructor. Built
 * from a GalleryPlatformView (mode 0), it reacts only to page selection: it launches a
 * CurrentIndexSender on the main dispatcher and posts the position to the view's
 * pageChangeLiveData. Built with no argument (mode 1), it holds an ArrayList of callbacks and
 * forwards each of the three events to every entry in list order. list is typed Object, so each
 * branch casts it to the type its mode stores.
 */
package app.gallery.host;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class MultiplexListener extends ViewPager2.OnPageChangeCallback {

    // 0: forwards page selection to the gallery view; 1: dispatches to the callbacks held in list
    public final int mode;

    public final Object list;

    public MultiplexListener(GalleryPlatformView view) {
        super();
        this.mode = 0;
        this.list = view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int mode = this.mode;
        Object list = this.list;
        switch (mode) {
            case 0:
                // Mode 0 ignores scroll state changes.
                break;
                
            default:
                try {

                    // ArrayList iterators fail fast, so a callback that adds or removes entries
                    // during this loop raises ConcurrentModificationException, which is rethrown
                    // below with a clearer message.
                    Iterator it = ((ArrayList) list).iterator();
                    while (it.hasNext()) {
                        ((ViewPager2.OnPageChangeCallback) it.next()).onPageScrollStateChanged(state);
                    }
                    break;

                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are forwarded only in mode 1.
        if (this.mode != 1) {
            return;
        }
        try {
            Iterator it = ((ArrayList) this.list).iterator();
            while (it.hasNext()) {
                ((ViewPager2.OnPageChangeCallback) it.next()).onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        } catch (ConcurrentModificationException e) {
            throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        int mode = this.mode;
        Object list = this.list;
        switch (mode) {
            case 0:
                MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
                GalleryPlatformView view = (GalleryPlatformView) list;
                // launch returns at once, so the postValue below does not wait for the index
                // message to be sent.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new CurrentIndexSender(view, position, null));
                view.pageChangeLiveData.postValue(position);
                break;
                
            default:
                try {
                    Iterator it = ((ArrayList) list).iterator();
                    while (it.hasNext()) {
                        ((ViewPager2.OnPageChangeCallback) it.next()).onPageSelected(position);
                    }
                    break;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }

    public MultiplexListener() {
        super();
        this.mode = 1;
        // The list starts with room for 3 callbacks and grows past that as needed.
        this.list = new ArrayList(3);
    }
}
