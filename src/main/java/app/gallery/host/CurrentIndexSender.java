package app.gallery.host;

import app.media.NoopSink;
import app.messages.codec.GalleryData;
import app.messages.codec.ReplyHandler;

import app.text.ChannelNames;

import compat.EnvelopeFactory;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import tasks.SuspendTask;

/**
 * Coroutine body that reports the selected page index to the Flutter side. The reply is handed to
 * a NoopSink.
 */
public final class CurrentIndexSender extends SuspendTask implements Function2<Object, Object, Object> {

    public final GalleryPlatformView host;

    public final int index;

    public CurrentIndexSender(GalleryPlatformView GalleryPlatformView, int i, Continuation continuation) {

        super(2, continuation);

        this.host = GalleryPlatformView;
        this.index = i;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new CurrentIndexSender(this.host, this.index, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CurrentIndexSender) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        EnvelopeFactory.throwOnFailure(obj);
        GalleryData data = this.host.galleryData;
        // The int index is widened to long for the message, which never changes its value.
        long position = this.index;
        NoopSink sink = new NoopSink(0);
        String suffix = data.messageChannelSuffix;
        // The suffix is added after a dot only when it is non-empty, so one base name can serve
        // several gallery instances.
        String channelName = ChannelNames.join("dev.flutter.pigeon.azari.FlutterGalleryData.setCurrentIndex",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        MessageCodec<Object> codec = (MessageCodec<Object>) GalleryData.codec.getValue();
        BinaryMessenger messenger = data.binaryMessenger;
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(position),
                new ReplyHandler(sink, channelName, 2));
        return Unit.INSTANCE;
    }
}
