package app.gallery.host;

import app.media.NoopSink;
import app.messages.codec.GalleryData;
import app.messages.codec.ReplyHandler;

/**
 * Coroutine body that reports the selected page index to the Flutter side. The reply is handed to
 * a NoopSink.
 */
public final class CurrentIndexSender extends W3.h_2 implements d4.p_2 {

    public final GalleryPlatformView host;

    public final int index;

    public CurrentIndexSender(GalleryPlatformView GalleryPlatformView, int i, U3.d_2 continuation) {

        super(2, continuation);

        this.host = GalleryPlatformView;
        this.index = i;
    }

    @Override
    public final U3.d_2 i(U3.d_2 continuation, Object obj) {
        return new CurrentIndexSender(this.host, this.index, continuation);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        return ((CurrentIndexSender) i((U3.d_2) obj2, (o4.u_2) obj)).k(R3.g_2.a);
    }

    @Override
    public final Object k(Object obj) {
        a.a_2.H(obj);
        GalleryData data = this.host.data;
        // The int index is widened to long for the message, which never changes its value.
        long position = this.index;
        NoopSink sink = new NoopSink(0);
        String suffix = data.messageChannelSuffix;
        // The suffix is added after a dot only when it is non-empty, so one base name can serve
        // several gallery instances.
        String channelName = o2.b_2.f("dev.flutter.pigeon.azari.FlutterGalleryData.setCurrentIndex",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        G3.m_2 codec = (G3.m_2) GalleryData.codec.a();
        G3.f messenger = data.binaryMessenger;
        new B.i_2(messenger, channelName, codec, null).A(android.support.v4.media.session.b_2.H(position),
                new ReplyHandler(sink, channelName, 2));
        return R3.g_2.a;
    }
}
