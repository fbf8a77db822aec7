package app.gallery.host;

import androidx.media3.exoplayer.ExoPlayer;
import app.messages.codec.VideoEventSink;
import app.messages.codec.VisibilityMode;
import app.media.NoopSink;
import app.messages.codec.ReplyHandler;

/**
 * Forwards player events to the Flutter side. Each event type uses its own named message channel.
 */
public final class GalleryPlayerListener implements l0.M_2 {
    public final GalleryPlatformView host;

    public GalleryPlayerListener(GalleryPlatformView GalleryPlatformView) {
        this.host = GalleryPlatformView;
    }

    @Override
    public final void N(boolean z) {
        GalleryPlatformView GalleryPlatformView = this.host;
        q4.t_2 throttledPositionJob;
        q4.t_2 positionCancelJob;
        // Any earlier polling job is cancelled before a new one starts, so at most one loop runs
        // per view.
        if (z) {
            throttledPositionJob = GalleryPlatformView.throttledPositionJob;
            if (throttledPositionJob != null) {
                throttledPositionJob.b(null);
            }
            v4.e_2 dispatcher = o4.F_2.a;
            t4.c_2 scope = o4.x_2.a(v4.d_2.u);
            PollingLoop pollingLoop = new PollingLoop(GalleryPlatformView, null);
            U3.j emptyContext = U3.j.s;
            q4.a_2 overflow = q4.a_2.SUSPEND;
            o4.v_2 start = o4.v_2.DEFAULT;
            q4.h_2 channel = m3.f.a(0, 4, overflow);
            U3.i_2 context = o4.x_2.p(scope, emptyContext);
            // Producer coroutine running the polling loop on the IO scope
            positionCancelJob = new q4.t_2(context, channel);
            positionCancelJob.d0(start, positionCancelJob, pollingLoop);
            // The job is stored so that a later stop, or a repeated start, can cancel it.
            GalleryPlatformView.throttledPositionJob = positionCancelJob;
        } else {
            positionCancelJob = GalleryPlatformView.throttledPositionJob;
            if (positionCancelJob != null) {
                positionCancelJob.b(null);
            }
            // Cleared so that the next start finds nothing stale to cancel.
            GalleryPlatformView.throttledPositionJob = null;
        }
        VideoEventSink videoEvents = GalleryPlatformView.videoEvents;
        // true maps to PLAYING and false to STOPPED. The state is sent on both transitions, after
        // the polling job is updated.
        VisibilityMode state = z ? VisibilityMode.PLAYING : VisibilityMode.STOPPED;
        NoopSink sink = new NoopSink(0);
        String suffix = videoEvents.messageChannelSuffix;
        // The suffix is added after a dot only when it is non-empty. It must match the name used
        // on the Dart side.
        String channelName = o2.b_2.f("dev.flutter.pigeon.azari.GalleryVideoEvents.playbackStateEvent",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        G3.m_2 codec = (G3.m_2) VideoEventSink.codec.a();
        G3.f messenger = videoEvents.binaryMessenger;
        new B.i_2(messenger, channelName, codec, null).A(android.support.v4.media.session.b_2.H(state),
                new ReplyHandler(sink, channelName, 5));
    }

    @Override
    public final void L(int i, l0.N_2 PositionInfo, l0.N_2 PositionInfo2) {
        GalleryPlatformView GalleryPlatformView = this.host;
        VideoEventSink videoEvents = GalleryPlatformView.videoEvents;
        ExoPlayer player = GalleryPlatformView.getPlayer();
        // Both position infos are ignored; the position is read from the player instead.
        videoEvents.positionEvent(((s0.B_2) player).C(), new NoopSink(0));
    }

    @Override
    public final void n(int i) {
        VideoEventSink videoEvents = this.host.videoEvents;
        // Only i == 1 is reported as looping. 0 and 2 both send false.
        boolean looping = 1 == i;
        NoopSink sink = new NoopSink(0);
        String suffix = videoEvents.messageChannelSuffix;
        String channelName = o2.b_2.f("dev.flutter.pigeon.azari.GalleryVideoEvents.loopingEvent",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        G3.m_2 codec = (G3.m_2) VideoEventSink.codec.a();
        G3.f messenger = videoEvents.binaryMessenger;
        new B.i_2(messenger, channelName, codec, null).A(android.support.v4.media.session.b_2.H(looping),
                new ReplyHandler(sink, channelName, 7));
    }

    @Override
    public final void E(l0.U_2 timeline, int i) {
        final GalleryPlatformView GalleryPlatformView = this.host;
        ExoPlayer player = GalleryPlatformView.getPlayer();
        long durationMs = ((s0.B_2) player).H();
        // Negative values are never sent. A duration of 0 is.
        if (durationMs >= 0) {
            NoopSink sink = new NoopSink(0);
            VideoEventSink videoEvents = GalleryPlatformView.videoEvents;
            String suffix = videoEvents.messageChannelSuffix;
            String channelName = o2.b_2.f("dev.flutter.pigeon.azari.GalleryVideoEvents.durationEvent",
                    suffix.length() > 0 ? ".".concat(suffix) : "");
            G3.m_2 codec = (G3.m_2) VideoEventSink.codec.a();
            G3.f messenger = videoEvents.binaryMessenger;
            new B.i_2(messenger, channelName, codec, null).A(android.support.v4.media.session.b_2.H(durationMs),
                    new ReplyHandler(sink, channelName, 6));
        }
    }

    @Override
    public final void G(float f) {
        GalleryPlatformView GalleryPlatformView = this.host;
        VideoEventSink videoEvents = GalleryPlatformView.videoEvents;
        // The float is widened to double for the message, e.g. 0.3f arrives as
        // 0.30000001192092896.
        double d = f;
        NoopSink sink = new NoopSink(0);
        String suffix = videoEvents.messageChannelSuffix;
        String channelName = o2.b_2.f("dev.flutter.pigeon.azari.GalleryVideoEvents.volumeEvent",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        G3.m_2 codec = (G3.m_2) VideoEventSink.codec.a();
        G3.f messenger = videoEvents.binaryMessenger;
        new B.i_2(messenger, channelName, codec, null).A(android.support.v4.media.session.b_2.H(d),
                new ReplyHandler(sink, channelName, 8));
    }
}
