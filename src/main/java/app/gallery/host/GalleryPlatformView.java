/*
 * Flutter platform view that shows the gallery as a pager. The constructor wires state in order:
 * the player listener, a lazily created player, the page-change LiveData starting at 0, two state
 * flows starting at null, the pager and its adapter, and the page-change callback. It then
 * launches four coroutines on the IO dispatcher and keeps their jobs. getView hands Flutter the
 * pager. dispose cancels those jobs, detaches the pager and releases the player if one was ever
 * made.
 */
package app.gallery.host;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import app.factories.ResourceTask;

import java.util.Map;

import kotlinx.coroutines.Job;

import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryData;
import app.messages.codec.GalleryItem;
import app.messages.codec.VideoEventSink;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class GalleryPlatformView implements io.flutter.plugin.platform.PlatformView {
    public final Job buttonsJob;
    public final Context context;
    public final GalleryData galleryData;
    public final MutableStateFlow<GalleryItem> dataChangesFlow;
    public final StateFlow metadataChangeEvents;
    public final Job metadataJob;
    public final GalleryPlayerListener playerListener;
    public final Job playerJob;
    public final VideoEventSink videoEvents;
    public ViewPager2 pager;
    /**
     * Null until assigned; dispose cancels it when set and then clears it.
     */
    public ReceiveChannel throttledPositionJob;
    public Uri videoUri;
    public final MultiplexListener pageChangeCallback;
    public final GalleryAdapter adapter;
    public final androidx.lifecycle.MutableLiveData<Integer> pageChangeLiveData;
    /**
     * The same lazy holder goes to the adapter and to every page holder, so all pages share one
     * player.
     */
    public final kotlin.Lazy<ExoPlayer> exoPlayerHolder;
    public final MutableStateFlow visibleState;
    public final SharedFlow pageChangeEvents;
    public final Job pageChangeJob;
    public final SharedFlow playerButtonsEvents;

    public GalleryPlatformView(
            final Context context,
            final GalleryData data,
            final VideoEventSink videoEvents,
            final StateFlow metadataChangeEvents,
            final SharedFlow pageChangeEvents,
            final SharedFlow playerButtonsEvents,
            final GalleryApi galleryApi,
            final Map args) {
        super();
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(videoEvents, "videoEvents");
        Intrinsics.checkNotNullParameter(metadataChangeEvents, "metadataChangeEvents");
        Intrinsics.checkNotNullParameter(pageChangeEvents, "pageChangeEvents");
        Intrinsics.checkNotNullParameter(playerButtonsEvents, "playerButtonsEvents");
        Intrinsics.checkNotNullParameter(galleryApi, "galleryApi");
        this.context = context;
        this.galleryData = data;
        this.videoEvents = videoEvents;
        this.metadataChangeEvents = metadataChangeEvents;
        this.pageChangeEvents = pageChangeEvents;
        this.playerButtonsEvents = playerButtonsEvents;
        this.playerListener = new GalleryPlayerListener(this);
        // The player is created lazily on first access
        final ResourceTask playerFactory = new ResourceTask(this, 1);
        this.exoPlayerHolder = LazyKt.lazy(playerFactory);
        // Starts at page 0, so a page attached before any change first receives 0.
        this.pageChangeLiveData = new androidx.lifecycle.MutableLiveData<>(0);
        this.dataChangesFlow = StateFlowKt.MutableStateFlow(null);
        this.visibleState = StateFlowKt.MutableStateFlow(null);
        this.pager = new ViewPager2(context);
        this.adapter = new GalleryAdapter(data, galleryApi, this.pageChangeLiveData, this.dataChangesFlow, this.exoPlayerHolder);
        this.pageChangeCallback = new MultiplexListener(this);
        // Each coroutine gets its own new scope, and no parent job ties them together, so each one
        // is stopped only through its own Job in dispose.
        final CoroutineContext scopeContext = Dispatchers.getIO();
        this.metadataJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(scopeContext), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new LoadMediaCoroutine(this, args, null));
        this.pageChangeJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(scopeContext), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new PrepareCoroutine(this, null));
        this.buttonsJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(scopeContext), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new PauseCoroutine(this, null));
        this.playerJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(scopeContext), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new ReleaseCoroutine(this, null));
        final ViewPager2 pager = this.pager;
        if (pager != null) {
            pager.setAdapter(this.adapter);
        }
        final ViewPager2 pager2 = this.pager;
        if (pager2 != null) {
            // Keeps two pages bound on each side of the current one, so up to five page holders
            // can be attached and observing page changes at once.
            pager2.setOffscreenPageLimit(2);
            pager2.registerOnPageChangeCallback(this.pageChangeCallback);
        }
    }

    /** The view Flutter shows: the pager (null once disposed). */
    @Override
    public final View getView() {
        return this.pager;
    }

    /**
     * Returns null until something has forced the lazy player, which lets dispose skip building a
     * player only to release it.
     */
    public final ExoPlayer getPlayer() {
        final kotlin.Lazy<ExoPlayer> exoPlayerHolder = this.exoPlayerHolder;
        // Only hand out the player once it has been created
        return exoPlayerHolder.isInitialized() ? exoPlayerHolder.getValue() : null;
    }

    public final void dispose() {
        this.metadataJob.cancel(null);
        this.pageChangeJob.cancel(null);
        this.buttonsJob.cancel(null);
        this.playerJob.cancel(null);
        final ReceiveChannel job = this.throttledPositionJob;
        if (job != null) {
            job.cancel(null);
        }
        this.throttledPositionJob = null;
        final ViewPager2 pager = this.pager;
        if (pager != null) {
            // The callback must be removed while the pager reference still exists; once pager is
            // set to null below, it can no longer be reached.
            pager.unregisterOnPageChangeCallback(this.pageChangeCallback);
        }
        final View pager2 = this.pager;
        if (pager2 != null) {
            pager2.invalidate();
        }
        // From here on getView returns null.
        this.pager = null;
        final ExoPlayer player = this.getPlayer();
        if (player != null) {
            final GalleryPlayerListener playerListener = this.playerListener;
            // The listener is removed before release so it gets no further callbacks from this
            // player.
            player.removeListener(playerListener);
        }
        final ExoPlayer player2 = this.getPlayer();
        if (player2 != null) {
            player2.release();
        }
    }
}
