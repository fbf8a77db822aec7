package app.gallery.host;

import app.messages.codec.GalleryData;
import app.messages.codec.ReplyHandler;
import java.util.Map;

/**
 * Coroutine body that sends the current metadata map to the Flutter side once. Each run builds a
 * fresh instance bound to the new continuation.
 */
public final class MetadataSender extends W3.h_2 implements d4.p_2 {
    public final GalleryPlatformView host;
    public final Map $current;

    public MetadataSender(GalleryPlatformView host, Map map, U3.d_2 continuation) {
        this.host = host;
        this.$current = map;

        super(2, continuation);
    }

    @Override
    public final U3.d_2 i(U3.d_2 continuation, Object obj) {
        return new MetadataSender(
                this.host,
                this.$current,
                continuation);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        return ((MetadataSender) i((U3.d_2) obj2, (o4.u_2) obj)).k(R3.g_2.a);
    }

    @Override
    public final Object k(Object obj) {
        a.a_2.H(obj);
        GalleryData data = this.host.data;
        MetadataHandler handler = new MetadataHandler(this.host, 0, this.$current);
        String suffix = data.messageChannelSuffix;
        // The suffix is added after a dot only when it is non-empty: suffix "2" gives
        // "...metadata.2". The Dart side must listen on the same name.
        String channelName = o2.b_2.f("dev.flutter.pigeon.azari.FlutterGalleryData.metadata",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        G3.m_2 codec = (G3.m_2) GalleryData.codec.a();
        G3.f messenger = data.binaryMessenger;
        // The call carries no arguments. The reply goes to a handler that holds the host and the
        // current map.
        new B.i_2(messenger, channelName, codec, null).A(null, new ReplyHandler(handler, channelName, 3));
        return R3.g_2.a;
    }
}
