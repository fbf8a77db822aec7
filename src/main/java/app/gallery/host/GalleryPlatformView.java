package app.gallery.host;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import app.factories.ResourceTask;

import java.util.ArrayList;
import java.util.Map;

import o4.m0_2;

import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryData;
import app.messages.codec.VideoEventSink;

/**
 * Hosts the pager, one lazily created player shared by every page, and four coroutine jobs.
 * dispose must run to cancel the jobs and release the player.
 */
public final class GalleryPlatformView implements io.flutter.plugin.platform.e_2 {
    public final m0_2 buttonsJob;
    public final Context context;
    public final GalleryData data;
    public final r4.x_2 dataChangesFlow;
    public final r4.p_2 metadataChangeEvents;
    public final m0_2 metadataJob;
    public final GalleryPlayerListener playerListener;
    public final m0_2 playerJob;
    public final VideoEventSink videoEvents;
    public K1.p_2 pager;
    public q4.t_2 job;
    public Uri videoUri;
    public final MultiplexListener pageChangeCallback;
    public final GalleryAdapter adapter;
    public final androidx.lifecycle.A_2 pageChangeLiveData;
    public final R3.e_2 exoPlayerHolder;
    public final r4.x_2 visibleState;
    public final r4.q_2 pageChangeEvents;
    public final m0_2 pageChangeJob;
    public final r4.q_2 playerButtonsEvents;

    public GalleryPlatformView(
            final Context context,
            final GalleryData data,
            final VideoEventSink videoEvents,
            final r4.p_2 metadataChangeEvents,
            final r4.q_2 pageChangeEvents,
            final r4.q_2 playerButtonsEvents,
            final GalleryApi galleryApi,
            final Map map) {
        e4.g_2.e(data, "data");
        e4.g_2.e(videoEvents, "videoEvents");
        e4.g_2.e(metadataChangeEvents, "metadataChangeEvents");
        e4.g_2.e(pageChangeEvents, "pageChangeEvents");
        e4.g_2.e(playerButtonsEvents, "playerButtonsEvents");
        e4.g_2.e(galleryApi, "galleryApi");
        super();
        this.context = context;
        this.data = data;
        this.videoEvents = videoEvents;
        this.metadataChangeEvents = metadataChangeEvents;
        this.pageChangeEvents = pageChangeEvents;
        this.playerButtonsEvents = playerButtonsEvents;
        // The listener is kept in a field so dispose can remove the same instance from the player.
        this.playerListener = new GalleryPlayerListener(this);
        // The player is created lazily on first access
        final ResourceTask playerFactory = new ResourceTask(this, 1);
        this.exoPlayerHolder = new R3.e_2(playerFactory);
        this.pageChangeLiveData = new androidx.lifecycle.A_2(0);
        this.dataChangesFlow = r4.u_2.b(null);
        this.visibleState = r4.u_2.b(null);
        this.pager = new K1.p_2(context);
        // The adapter gets the same holder, so every page uses one player instead of creating its
        // own.
        this.adapter = new GalleryAdapter(data, galleryApi, this.pageChangeLiveData, this.dataChangesFlow, this.exoPlayerHolder);
        this.pageChangeCallback = new MultiplexListener(this);
        final v4.e_2 dispatcher = o4.F_2.a;
        final v4.d_2 scopeContext = v4.d_2.u;
        // Each job starts in its own scope during construction. dispose cancels each one through
        // its field, so a new job needs a matching cancel there.
        this.metadataJob = o4.x_2.o(o4.x_2.a(scopeContext), null, new LoadMediaCoroutine(this, map, null), 3);
        this.pageChangeJob = o4.x_2.o(o4.x_2.a(scopeContext), null, new PrepareCoroutine(this, null), 3);
        this.buttonsJob = o4.x_2.o(o4.x_2.a(scopeContext), null, new PauseCoroutine(this, null), 3);
        this.playerJob = o4.x_2.o(o4.x_2.a(scopeContext), null, new ReleaseCoroutine(this, null), 3);
        final K1.p_2 pager = this.pager;
        if (pager != null) {
            pager.setAdapter(this.adapter);
        }
        final K1.p_2 pager2 = this.pager;
        if (pager2 != null) {
            pager2.setOffscreenPageLimit(2);
            ((ArrayList) pager2.u.b).add(this.pageChangeCallback);
        }
    }

    public final ExoPlayer getPlayer() {
        final R3.e_2 exoPlayerHolder = this.exoPlayerHolder;
        // Only hand out the player once it has been created
        return exoPlayerHolder.t != R3.f.a ? (ExoPlayer) exoPlayerHolder.a() : null;
    }

    /**
     * Coroutines are cancelled first so none of them uses the pager or player after these are
     * cleared. Then the page callback is detached, the pager is dropped, and the listener is
     * removed before the player is released.
     */
    public final void dispose() {
        this.metadataJob.b(null);
        this.pageChangeJob.b(null);
        this.buttonsJob.b(null);
        this.playerJob.b(null);
        final q4.t_2 job = this.job;
        if (job != null) {
            job.b(null);
        }
        // Cleared so a later dispose skips cancelling this job again.
        this.job = null;
        final K1.p_2 pager = this.pager;
        if (pager != null) {
            ((ArrayList) pager.u.b).remove(this.pageChangeCallback);
        }
        final View pager2 = this.pager;
        if (pager2 != null) {
            pager2.invalidate();
        }
        this.pager = null;
        // Uses getPlayer, so disposing a view whose player was never created does not create one
        // only to release it.
        final ExoPlayer player = this.getPlayer();
        if (player != null) {
            final GalleryPlayerListener playerListener = this.playerListener;
            ((s0.B_2) player).S(playerListener);
        }
        final ExoPlayer player2 = this.getPlayer();
        if (player2 != null) {
            ((s0.B_2) player2).R();
        }
    }
}
