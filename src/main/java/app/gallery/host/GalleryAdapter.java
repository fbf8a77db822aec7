package app.gallery.host;

import C1.j0_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executors;

import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryData;
import app.messages.codec.GalleryPageData;
import app.messages.codec.ReplyHandler;

/**
 * Page adapter that fetches each item from Flutter one index at a time through atIndex. Binding is
 * asynchronous, so a page's image appears only after the reply arrives.
 */
public final class GalleryAdapter extends C1.I_2 {
    public final GalleryData galleryData;
    public GalleryPageData currentData;
    public final androidx.lifecycle.A_2 pageChangeLiveData;
    public final GalleryApi galleryApi;
    public final R3.e_2 exoPlayerHolder;
    public final r4.p_2 dataChangesFlow;

    public GalleryAdapter(
            final GalleryData galleryData, final GalleryApi galleryApi, final androidx.lifecycle.A_2 pageChangeLiveData,
            final r4.x_2 dataChangesFlow,
            final R3.e_2 exoPlayerHolder) {
        e4.g_2.e(galleryData, "data");
        e4.g_2.e(galleryApi, "galleryApi");
        super();
        final d3.e_2 itemCallback = new d3.e_2(10);
        // Shared background executor for list diffing
        synchronized (C1.b_2.a) {
            // Created only while still null and inside the lock, so adapters built at the same
            // moment do not each create a pool. Later adapters reuse the same two-thread pool.
            if (C1.b_2.b == null) {
                C1.b_2.b = Executors.newFixedThreadPool(2);
            }
        }
        final d3.e_2 configCallback = new d3.e_2(9);
        new C1.d_2(configCallback).a.add(itemCallback);
        this.galleryData = galleryData;
        this.galleryApi = galleryApi;
        this.pageChangeLiveData = pageChangeLiveData;
        this.dataChangesFlow = dataChangesFlow;
        this.exoPlayerHolder = exoPlayerHolder;
    }

    @Override
    public final int a() {
        final GalleryPageData currentData = this.currentData;
        // No data yet means 0 pages. count is narrowed from long to int, so values above
        // Integer.MAX_VALUE would wrap.
        return currentData != null ? (int) currentData.count : 0;
    }

    @Override
    public final void c(final j0_2 viewHolder, final int position) {
        final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        // The position is widened to long for the atIndex message.
        final long index = position;
        final PhotoLoader photoLoader = new PhotoLoader(pageViewHolder, 0);
        final GalleryData galleryData = this.galleryData;
        galleryData.getClass();
        final String channelSuffix = galleryData.channelSuffix;
        final String channelName = o2.b_2.f("dev.flutter.pigeon.azari.FlutterGalleryData.atIndex",
                channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "");
        final G3.m_2 codec = (G3.m_2) GalleryData.codec.a();
        final G3.f messenger = galleryData.messenger;
        new B.i_2(messenger, channelName, codec, null).A(android.support.v4.media.session.b_2.H(index),
                new ReplyHandler(photoLoader, channelName, 1));
    }

    @Override
    public final j0_2 d(final ViewGroup viewGroup) {
        e4.g_2.e(viewGroup, "parent");
        final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewer_item, viewGroup, false);
        e4.g_2.d(inflate, "inflate(...)");
        return new PageViewHolder(inflate, this.galleryApi, this.pageChangeLiveData, this.dataChangesFlow, this.exoPlayerHolder);
    }

    @Override
    public final void e(final j0_2 viewHolder) {
        final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        // A holder observes page changes only when its item view has a lifecycle owner. Without
        // one it never receives them.
        final androidx.lifecycle.t_2 owner = androidx.lifecycle.O_2.f(pageViewHolder.itemView);
        if (owner != null) {
            // A new wrapper is made each time. Removal in f still works because FunctionObserver
            // compares only pageObserver.
            final FunctionObserver functionObserver = new FunctionObserver(pageViewHolder.pageObserver);
            pageViewHolder.pageChangeLiveData.d(owner, functionObserver);
        }
    }

    @Override
    public final void f(final j0_2 viewHolder) {
        final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        final FunctionObserver functionObserver = new FunctionObserver(pageViewHolder.pageObserver);
        pageViewHolder.pageChangeLiveData.e(functionObserver);
    }
}
