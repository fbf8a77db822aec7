/*
 * Coroutine body that tells Flutter a page was tapped. It sends a null payload on the
 * galleryTapDownEvent channel of the gallery API held by the tapped holder. invoke builds a fresh
 * instance through create and runs invokeSuspend on it directly, so the body never suspends and
 * ends as soon as the message is queued.
 */
package app.gallery.host;

import app.media.EventCallback;

import app.messages.codec.GalleryApi;
import app.messages.codec.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class GalleryTapSender extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PageViewHolder viewHolder;

    public GalleryTapSender(
            final PageViewHolder viewHolder,
            final Continuation continuation) {
        super(2, continuation);
        this.viewHolder = viewHolder;
    }

    @Override
    public final Object invoke(final Object receiver, final Object completion) {
        final CoroutineScope scope = (CoroutineScope) receiver;
        final GalleryTapSender sender = (GalleryTapSender) this.create(scope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        sender.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        // The new instance keeps the same holder and takes the given continuation.
        return new GalleryTapSender(this.viewHolder, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        final GalleryApi galleryApi = this.viewHolder.galleryApi;
        final EventCallback callback = new EventCallback(0);
        final String channelSuffix = galleryApi.messageChannelSuffix;
        // With suffix main the name ends in galleryTapDownEvent.main; an empty suffix leaves it
        // unchanged.
        final String channelName = "dev.flutter.pigeon.azari.PlatformGalleryApi.galleryTapDownEvent" + (
                channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "");
        final MessageCodec<Object> codec = (MessageCodec<Object>) GalleryApi.codec.getValue();
        final BinaryMessenger messenger = galleryApi.binaryMessenger;
        // Any reply goes to ReplyHandler with an EventCallback; nothing here waits for it.
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(null, new ReplyHandler(callback, channelName, 11));
        return Unit.INSTANCE;
    }
}
