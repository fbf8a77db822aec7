package app.gallery.host;

import app.messages.codec.GalleryData;
import app.messages.codec.ReplyHandler;
import java.util.Map;

import app.text.ChannelNames;

import compat.EnvelopeFactory;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import tasks.SuspendTask;

/**
 * Coroutine body that sends the current metadata map to the Flutter side once. Each run builds a
 * fresh instance bound to the new continuation.
 */
public final class MetadataSender extends SuspendTask implements Function2<Object, Object, Object> {
    public final GalleryPlatformView host;
    public final Map $current;

    public MetadataSender(GalleryPlatformView host, Map map, Continuation continuation) {
        super(2, continuation);
        this.host = host;
        this.$current = map;

    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new MetadataSender(
                this.host,
                this.$current,
                continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MetadataSender) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        EnvelopeFactory.throwOnFailure(obj);
        GalleryData data = this.host.galleryData;
        MetadataHandler handler = new MetadataHandler(this.host, 0, this.$current);
        String suffix = data.messageChannelSuffix;
        // The suffix is added after a dot only when it is non-empty: suffix "2" gives
        // "...metadata.2". The Dart side must listen on the same name.
        String channelName = ChannelNames.join("dev.flutter.pigeon.azari.FlutterGalleryData.metadata",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        MessageCodec<Object> codec = (MessageCodec<Object>) GalleryData.codec.getValue();
        BinaryMessenger messenger = data.binaryMessenger;
        // The call carries no arguments. The reply goes to a handler that holds the host and the
        // current map.
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(null, new ReplyHandler(handler, channelName, 3));
        return Unit.INSTANCE;
    }
}
