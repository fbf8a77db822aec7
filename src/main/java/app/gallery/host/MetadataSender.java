/*
 * Coroutine body that asks the Flutter side for metadata. It sends a null message on the
 * FlutterGalleryData metadata channel and hands the reply to a MetadataHandler built from the host
 * view and the current map. create copies host and current into a new instance bound to the given
 * continuation, and invoke runs that copy at once. The coroutine ends right after the send, and
 * the reply arrives later through the handler.
 */
package app.gallery.host;

import app.messages.codec.GalleryData;
import app.messages.codec.ReplyHandler;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class MetadataSender extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GalleryPlatformView host;
    public final Map current;

    public MetadataSender(GalleryPlatformView host, Map current, Continuation continuation) {
        super(2, continuation);
        this.host = host;
        this.current = current;

    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MetadataSender(
                this.host,
                this.current,
                continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((MetadataSender) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        GalleryData data = this.host.galleryData;
        // The handler is built from the host, 0 and the current map, and the ReplyHandler below
        // wraps it together with the channel name.
        MetadataHandler handler = new MetadataHandler(this.host, 0, this.current);
        String suffix = data.messageChannelSuffix;
        String channelName = "dev.flutter.pigeon.azari.FlutterGalleryData.metadata" + (
                suffix.length() > 0 ? ".".concat(suffix) : "");
        MessageCodec<Object> codec = (MessageCodec<Object>) GalleryData.codec.getValue();
        BinaryMessenger messenger = data.binaryMessenger;
        // The message is null because this call carries no arguments; only the reply matters.
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(null, new ReplyHandler(handler, channelName, 3));
        return Unit.INSTANCE;
    }
}
