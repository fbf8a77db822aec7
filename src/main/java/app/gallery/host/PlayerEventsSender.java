package app.gallery.host;

import androidx.media3.exoplayer.ExoPlayer;

import app.media.EventCallback;

import app.messages.codec.VideoEventSink;

/**
 * Coroutine body that pushes the player's current value to Flutter through videoEvents. g builds a
 * fresh instance through i for each run and then runs it.
 */
public final class PlayerEventsSender extends W3.h_2 implements d4.p_2 {
    public final GalleryPlatformView platformView;

    public PlayerEventsSender(
            final GalleryPlatformView platformView,
            final U3.d_2 continuation) {
        this.platformView = platformView;
        super(2, continuation);
    }

    @Override
    public final Object g(final Object o, final Object o2) {
        final o4.u_2 scope = (o4.u_2) o;
        final PlayerEventsSender sender = (PlayerEventsSender) this.i((U3.d_2) o2, scope);
        final R3.g_2 unit = R3.g_2.a;
        sender.k(unit);
        return unit;
    }

    @Override
    public final U3.d_2 i(final U3.d_2 continuation, final Object o) {
        return new PlayerEventsSender(this.platformView, continuation);
    }

    @Override
    public final Object k(final Object o) {
        a.a_2.H(o);
        final GalleryPlatformView platformView = this.platformView;
        final VideoEventSink videoEvents = platformView.videoEvents;
        final ExoPlayer player = platformView.getPlayer();
        // getPlayer returns null until the player has been created, and the cast and call below
        // need a non-null player.
        e4.g_2.b(player);
        videoEvents.send(((s0.B_2) player).C(), new EventCallback(0));
        return R3.g_2.a;
    }
}
