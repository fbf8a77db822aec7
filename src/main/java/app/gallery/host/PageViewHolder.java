/*
 * View holder for one gallery page with an image view and a player view. The constructor attaches
 * one ClickHandler to both views, so a tap on either reports a tap to Flutter. It also creates the
 * PhotoLoader that the adapter registers on the shared page-change LiveData while the page is
 * attached.
 */
package app.gallery.host;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryItem;

import com.github.thebiglettuce.azari.R;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PageViewHolder extends ViewHolder {
    public final GalleryApi galleryApi;
    public final PlayerView playerView;
    /**
     * The flow shared with the adapter and the platform view; currentMedia is this page's own.
     */
    public final MutableStateFlow<GalleryItem> activeMedia;
    public final kotlin.Lazy<ExoPlayer> exoPlayerHolder;
    public final androidx.lifecycle.MutableLiveData<Integer> pageChangeLiveData;
    /**
     * Made once per holder, so the adapter's attach and detach wrappers compare equal and removal
     * finds the registered observer.
     */
    public final PhotoLoader pageObserver;
    /**
     * Starts null and receives the item once the atIndex reply for this page arrives.
     */
    public final MutableStateFlow<GalleryItem> currentMedia;
    public final ImageView imageView;
    public boolean isPlaying;
    public final View itemView;

    public PageViewHolder(
            final View itemView, final GalleryApi galleryApi, final androidx.lifecycle.MutableLiveData<Integer> pageChangeLiveData,
            final MutableStateFlow<GalleryItem> dataChangesFlow,
            final kotlin.Lazy<ExoPlayer> exoPlayerHolder) {
        super(itemView);
        Intrinsics.checkNotNullParameter(galleryApi, "galleryApi");
        Intrinsics.checkNotNullParameter(pageChangeLiveData, "pageChangeFlow");
        Intrinsics.checkNotNullParameter(dataChangesFlow, "dataChangesFlow");
        Intrinsics.checkNotNullParameter(exoPlayerHolder, "exoPlayer");
        this.itemView = itemView;
        this.galleryApi = galleryApi;
        this.pageChangeLiveData = pageChangeLiveData;
        this.activeMedia = dataChangesFlow;
        this.exoPlayerHolder = exoPlayerHolder;
        this.currentMedia = StateFlowKt.MutableStateFlow(null);
        final ClickHandler clickHandler = new ClickHandler(this, 0);
        // The layout must contain an ImageView with id imageView and a PlayerView with id
        // playerView; otherwise the cast or the listener call throws.
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        imageView.setOnClickListener(clickHandler);
        this.imageView = imageView;
        final PlayerView playerView = (PlayerView) itemView.findViewById(R.id.playerView);
        playerView.setOnClickListener(clickHandler);
        this.playerView = playerView;
        this.pageObserver = new PhotoLoader(this, 1);
    }

    /** The adapter position this holder is bound to (NO_POSITION while unbound). */
    public final int bindingPosition() {
        return getBindingAdapterPosition();
    }
}
