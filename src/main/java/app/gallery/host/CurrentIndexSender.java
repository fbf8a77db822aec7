/*
 * Coroutine body that tells the Flutter side which gallery page is current. It reads the host
 * view's galleryData settings, builds the setCurrentIndex channel name and sends the index once
 * over a BasicMessageChannel. create copies host and index into a new instance bound to the given
 * continuation, and invoke runs that copy's invokeSuspend straight away, so each launch works on
 * its own instance.
 */
package app.gallery.host;

import app.media.NoopSink;
import app.messages.codec.GalleryData;
import app.messages.codec.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CurrentIndexSender extends SuspendLambda implements Function2<Object, Object, Object> {

    public final GalleryPlatformView host;

    public final int index;

    public CurrentIndexSender(GalleryPlatformView host, int index, Continuation continuation) {

        super(2, continuation);

        this.host = host;
        this.index = index;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CurrentIndexSender(this.host, this.index, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CurrentIndexSender) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        GalleryData data = this.host.galleryData;
        // The int index is widened to long before it is wrapped in a one-element list.
        long position = this.index;
        NoopSink sink = new NoopSink(0);
        String suffix = data.messageChannelSuffix;
        // A non-empty suffix is appended after a dot, e.g. suffix "a" gives
        // "...setCurrentIndex.a"; an empty suffix leaves the base name unchanged.
        String channelName = "dev.flutter.pigeon.azari.FlutterGalleryData.setCurrentIndex" + (
                suffix.length() > 0 ? ".".concat(suffix) : "");
        MessageCodec<Object> codec = (MessageCodec<Object>) GalleryData.codec.getValue();
        BinaryMessenger messenger = data.binaryMessenger;
        // send does not wait for the reply, so the coroutine finishes right after handing the
        // message to the channel.
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(position),
                new ReplyHandler(sink, channelName, 2));
        return Unit.INSTANCE;
    }
}
