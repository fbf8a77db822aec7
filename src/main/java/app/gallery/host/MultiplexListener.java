package app.gallery.host;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import androidx.viewpager2.widget.ViewPager2;

import app.coroutines.Coroutines;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * One class with two roles chosen by the constructor. Mode 0 holds a gallery view in list; mode 1
 * holds an ArrayList of callbacks. Every cast of list must match the mode.
 */
public final class MultiplexListener extends ViewPager2.OnPageChangeCallback {

    // 0: forwards page selection to the gallery view; 1: dispatches to the callbacks held in list
    public final int mode;

    public final Object list;

    public MultiplexListener(GalleryPlatformView GalleryPlatformView) {
        super();
        this.mode = 0;
        this.list = GalleryPlatformView;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        int ordinal = this.mode;
        Object obj = this.list;
        switch (ordinal) {
            case 0:
                // Mode 0 ignores this event.
                break;
                
            default:
                try {

                    // Callbacks are called in list order. A callback that adds or removes
                    // callbacks breaks the loop.
                    Iterator it = ((ArrayList) obj).iterator();
                    while (it.hasNext()) {
                        ((ViewPager2.OnPageChangeCallback) it.next()).onPageScrollStateChanged(i);
                    }
                    break;

                } catch (ConcurrentModificationException e) {
                    // The iterator's ConcurrentModificationException is rethrown as
                    // IllegalStateException, keeping the cause.
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        // Only the callback-list mode forwards scroll progress. Mode 0 drops it.
        if (this.mode != 1) {
            return;
        }
        try {
            Iterator it = ((ArrayList) this.list).iterator();
            while (it.hasNext()) {
                ((ViewPager2.OnPageChangeCallback) it.next()).onPageScrolled(i, f, i2);
            }
        } catch (ConcurrentModificationException e) {
            throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
        }
    }

    @Override
    public final void onPageSelected(int i) {
        int ordinal = this.mode;
        Object obj = this.list;
        switch (ordinal) {
            case 0:
                MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
                GalleryPlatformView GalleryPlatformView = (GalleryPlatformView) obj;
                // The index is sent to Flutter through CurrentIndexSender first, then posted to
                // pageChangeLiveData. The second step does not depend on any reply.
                Coroutines.launch(Coroutines.scope(dispatcher), null, new CurrentIndexSender(GalleryPlatformView, i, null), 3);
                GalleryPlatformView.pageChangeLiveData.postValue(i);
                break;
                
            default:
                try {
                    Iterator it = ((ArrayList) obj).iterator();
                    while (it.hasNext()) {
                        ((ViewPager2.OnPageChangeCallback) it.next()).onPageSelected(i);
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
        // 3 is only the initial capacity; the list grows past it.
        this.list = new ArrayList(3);
    }
}
