/*
 * Pager adapter that shows one gallery item per page. onCreateViewHolder hands each page the
 * shared page-change LiveData, data flow and lazy player. onBindViewHolder asks Flutter for the
 * item at the position, and the reply goes to a PhotoLoader that stores the item on the holder and
 * loads its image. Attach and detach add and remove each holder's page observer, so only pages on
 * the window hear page changes.
 */
package app.gallery.host;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryData;
import app.messages.codec.GalleryItem;
import app.messages.codec.GalleryPageData;
import app.messages.codec.ReplyHandler;

import com.github.thebiglettuce.azari.R;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;

import androidx.media3.exoplayer.ExoPlayer;

public final class GalleryAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder> {
    public final GalleryData galleryData;
    /**
     * Null until assigned; while null the adapter reports no pages.
     */
    public GalleryPageData currentData;
    public final androidx.lifecycle.MutableLiveData<Integer> pageChangeLiveData;
    public final GalleryApi galleryApi;
    /**
     * One lazily built player shared by every holder this adapter creates.
     */
    public final kotlin.Lazy<ExoPlayer> exoPlayerHolder;
    public final MutableStateFlow<GalleryItem> dataChangesFlow;

    public GalleryAdapter(
            final GalleryData galleryData, final GalleryApi galleryApi, final androidx.lifecycle.MutableLiveData<Integer> pageChangeLiveData,
            final MutableStateFlow<GalleryItem> dataChangesFlow,
            final kotlin.Lazy<ExoPlayer> exoPlayerHolder) {
        super();
        Intrinsics.checkNotNullParameter(galleryData, "data");
        Intrinsics.checkNotNullParameter(galleryApi, "galleryApi");
        this.galleryData = galleryData;
        this.galleryApi = galleryApi;
        this.pageChangeLiveData = pageChangeLiveData;
        this.dataChangesFlow = dataChangesFlow;
        this.exoPlayerHolder = exoPlayerHolder;
    }

    @Override
    public final int getItemCount() {
        final GalleryPageData currentData = this.currentData;
        // The long count is cast to int, so a count of 12 gives 12 pages; values above
        // Integer.MAX_VALUE wrap.
        return currentData != null ? (int) currentData.count : 0;
    }

    @Override
    public final void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        final long index = position;
        // which 0 selects the reply branch of PhotoLoader, which stores the returned item in
        // currentMedia and starts the image load.
        final PhotoLoader photoLoader = new PhotoLoader(pageViewHolder, 0);
        final GalleryData galleryData = this.galleryData;
        final String channelSuffix = galleryData.messageChannelSuffix;
        // An empty suffix adds nothing; a suffix such as main gives the name ending in
        // atIndex.main.
        final String channelName = "dev.flutter.pigeon.azari.FlutterGalleryData.atIndex" + (
                channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "");
        final MessageCodec<Object> codec = (MessageCodec<Object>) GalleryData.codec.getValue();
        final BinaryMessenger messenger = galleryData.binaryMessenger;
        // The message carries a one-element list holding the index as a long. send returns at
        // once, so the item is applied whenever the reply comes, not during this call.
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(index),
                new ReplyHandler(photoLoader, channelName, 1));
    }

    @Override
    public final ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewer_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "inflate(...)");
        return new PageViewHolder(itemView, this.galleryApi, this.pageChangeLiveData, this.dataChangesFlow, this.exoPlayerHolder);
    }

    @Override
    public final void onViewAttachedToWindow(final ViewHolder viewHolder) {
        final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        // The owner is looked up from the view tree, so it is null when no lifecycle owner is set
        // above the page; then the holder is not observed.
        final androidx.lifecycle.LifecycleOwner owner = androidx.lifecycle.ViewTreeLifecycleOwner.get(pageViewHolder.itemView);
        if (owner != null) {
            // A new wrapper is made each time. Removal in onViewDetachedFromWindow still works because FunctionObserver
            // compares only pageObserver.
            final FunctionObserver functionObserver = new FunctionObserver(pageViewHolder.pageObserver);
            // A newly added observer receives the latest page number once the owner is at least
            // started.
            pageViewHolder.pageChangeLiveData.observe(owner, functionObserver);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(final ViewHolder viewHolder) {
        final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        final FunctionObserver functionObserver = new FunctionObserver(pageViewHolder.pageObserver);
        pageViewHolder.pageChangeLiveData.removeObserver(functionObserver);
    }
}
