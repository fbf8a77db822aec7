package app.gallery.host;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import app.media.EventCallback;

import app.messages.codec.VideoEventSink;

/**
 * Coroutine body that pushes the player's current value to Flutter through videoEvents. invoke builds a
 * fresh instance through create for each run and then runs it.
 */
public final class PlayerEventsSender extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GalleryPlatformView platformView;

    public PlayerEventsSender(
            final GalleryPlatformView platformView,
            final Continuation continuation) {
        super(2, continuation);
        this.platformView = platformView;
    }

    @Override
    public final Object invoke(final Object receiver, final Object completion) {
        final CoroutineScope scope = (CoroutineScope) receiver;
        final PlayerEventsSender sender = (PlayerEventsSender) this.create(scope, (Continuation) completion);
        final Unit unit = Unit.INSTANCE;
        sender.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        return new PlayerEventsSender(this.platformView, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        final GalleryPlatformView platformView = this.platformView;
        final VideoEventSink videoEvents = platformView.videoEvents;
        final ExoPlayer player = platformView.getPlayer();
        // getPlayer returns null until the player has been created, and the call below needs a
        // non-null player.
        Intrinsics.checkNotNull(player);
        videoEvents.positionEvent(player.getCurrentPosition(), new EventCallback(0));
        return Unit.INSTANCE;
    }
}
