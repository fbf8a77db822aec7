package app.gallery.host;

import C1.j0_2;

import android.view.View;

import androidx.media3.ui.PlayerView;

import app.messages.codec.GalleryApi;

/**
 * One gallery page holding both an image view and a player view. Both views share one click
 * handler that reports taps to Flutter.
 */
public final class PageViewHolder extends j0_2 {
    public final GalleryApi galleryApi;
    public final PlayerView playerView;
    public final r4.p_2 dataChangesFlow;
    public final R3.e_2 exoPlayerHolder;
    public final androidx.lifecycle.A_2 pageChangeLiveData;
    public final PhotoLoader pageObserver;
    public final r4.x_2 currentMedia;
    public final o2.d_2 imageView;
    public boolean isPlaying;
    public final View itemView;

    public PageViewHolder(
            final View itemView, final GalleryApi galleryApi, final androidx.lifecycle.A_2 pageChangeLiveData,
            final r4.p_2 dataChangesFlow,
            final R3.e_2 exoPlayerHolder) {
        e4.g_2.e(galleryApi, "galleryApi");
        e4.g_2.e(pageChangeLiveData, "pageChangeFlow");
        e4.g_2.e(dataChangesFlow, "dataChangesFlow");
        e4.g_2.e(exoPlayerHolder, "exoPlayer");
        super(itemView);
        this.itemView = itemView;
        this.galleryApi = galleryApi;
        this.pageChangeLiveData = pageChangeLiveData;
        this.dataChangesFlow = dataChangesFlow;
        this.exoPlayerHolder = exoPlayerHolder;
        this.currentMedia = r4.u_2.b(null);
        final ClickHandler clickHandler = new ClickHandler(this, 0);
        // The inflated layout must contain both ids. A missing view gives null, and
        // setOnClickListener then throws.
        final o2.d_2 imageView = (o2.d_2) itemView.findViewById(R.id.imageView);
        imageView.setOnClickListener(clickHandler);
        this.imageView = imageView;
        final PlayerView playerView = (PlayerView) itemView.findViewById(R.id.playerView);
        playerView.setOnClickListener(clickHandler);
        this.playerView = playerView;
        // One observer instance per holder, so GalleryAdapter can register and later remove
        // wrappers that compare equal.
        this.pageObserver = new PhotoLoader(this, 1);
    }
}
