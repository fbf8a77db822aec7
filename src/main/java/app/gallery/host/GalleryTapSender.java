package app.gallery.host;

import app.media.EventCallback;

import app.messages.codec.GalleryApi;
import app.messages.codec.ReplyHandler;

/**
 * Sends galleryTapDownEvent to Flutter with no payload on every page tap. The reply is handed to
 * EventCallback(0).
 */
public final class GalleryTapSender extends W3.h_2 implements d4.p_2 {
    public final PageViewHolder viewHolder;

    public GalleryTapSender(
            final PageViewHolder viewHolder,
            final U3.d_2 continuation) {
        this.viewHolder = viewHolder;
        super(2, continuation);
    }

    @Override
    public final Object g(final Object o, final Object o2) {
        final o4.u_2 scope = (o4.u_2) o;
        final GalleryTapSender sender = (GalleryTapSender) this.i((U3.d_2) o2, scope);
        final R3.g_2 unit = R3.g_2.a;
        sender.k(unit);
        return unit;
    }

    @Override
    public final U3.d_2 i(final U3.d_2 continuation, final Object o) {
        return new GalleryTapSender(this.viewHolder, continuation);
    }

    @Override
    public final Object k(final Object o) {
        a.a_2.H(o);
        final GalleryApi galleryApi = this.viewHolder.galleryApi;
        final EventCallback callback = new EventCallback(0);
        galleryApi.getClass();
        final String channelSuffix = galleryApi.channelSuffix;
        // An empty suffix leaves the base name unchanged, while suffix "x" gives
        // "...galleryTapDownEvent.x". The result must match the name the receiving side listens
        // on.
        final String channelName = o2.b_2.f("dev.flutter.pigeon.azari.PlatformGalleryApi.galleryTapDownEvent",
                channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "");
        final G3.m_2 codec = (G3.m_2) GalleryApi.codec.a();
        final G3.f messenger = galleryApi.messenger;
        // The message is null because the event carries no arguments.
        new B.i_2(messenger, channelName, codec, null).A(null, new ReplyHandler(callback, channelName, 11));
        return R3.g_2.a;
    }
}
