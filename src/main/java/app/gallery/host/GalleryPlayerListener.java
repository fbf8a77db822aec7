/*
 * Player listener that mirrors ExoPlayer state changes to Flutter. Play/stop, looping, duration
 * and volume changes each go out on their own GalleryVideoEvents channel, and position jumps go
 * through videoEvents.positionEvent. While playback runs, it keeps a PollingLoop producer
 * coroutine on the IO dispatcher, stored in the host's throttledPositionJob, and it cancels that
 * producer when playback stops. Each channel name built here is the base name, plus a dot and the
 * suffix when the host's videoEvents suffix is non-empty.
 */
package app.gallery.host;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import app.messages.codec.VideoEventSink;
import app.messages.codec.VisibilityMode;
import app.media.NoopSink;
import app.messages.codec.ReplyHandler;

public final class GalleryPlayerListener implements Player.Listener {
    public final GalleryPlatformView host;

    public GalleryPlayerListener(GalleryPlatformView host) {
        this.host = host;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        GalleryPlatformView view = this.host;
        ReceiveChannel throttledPositionJob;
        ReceiveChannel positionCancelJob;
        if (isPlaying) {
            // Cancel any previous loop first, or a second isPlaying=true would overwrite the field
            // and leave the old producer running with nothing left to stop it.
            throttledPositionJob = view.throttledPositionJob;
            if (throttledPositionJob != null) {
                throttledPositionJob.cancel(null);
            }
            // A fresh IO scope is created on each start, so the loop is reachable only through the
            // job stored below.
            CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
            PollingLoop pollingLoop = new PollingLoop(view, null);
            EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
            // Producer coroutine running the polling loop on the IO scope
            positionCancelJob = ProduceKt.produce(scope, emptyContext, 0, pollingLoop);
            view.throttledPositionJob = positionCancelJob;
        } else {
            positionCancelJob = view.throttledPositionJob;
            if (positionCancelJob != null) {
                positionCancelJob.cancel(null);
            }
            // Clearing the field records that no loop is running, so the next start has nothing to
            // cancel.
            view.throttledPositionJob = null;
        }
        VideoEventSink videoEvents = view.videoEvents;
        // Sent after the loop update in both branches, with PLAYING or STOPPED as the single list
        // element.
        VisibilityMode state = isPlaying ? VisibilityMode.PLAYING : VisibilityMode.STOPPED;
        NoopSink sink = new NoopSink(0);
        String suffix = videoEvents.messageChannelSuffix;
        String channelName = "dev.flutter.pigeon.azari.GalleryVideoEvents.playbackStateEvent" + (
                suffix.length() > 0 ? ".".concat(suffix) : "");
        MessageCodec<Object> codec = (MessageCodec<Object>) VideoEventSink.codec.getValue();
        BinaryMessenger messenger = videoEvents.binaryMessenger;
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(state),
                new ReplyHandler(sink, channelName, 5));
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        GalleryPlatformView view = this.host;
        VideoEventSink videoEvents = view.videoEvents;
        // Reports the position read from the player after the jump, not the one carried by
        // newPosition; oldPosition and reason are not used.
        ExoPlayer player = view.getPlayer();
        videoEvents.positionEvent(player.getCurrentPosition(), new NoopSink(0));
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        VideoEventSink videoEvents = this.host.videoEvents;
        // Only REPEAT_MODE_ONE is reported as looping. REPEAT_MODE_OFF and REPEAT_MODE_ALL both send false.
        boolean looping = Player.REPEAT_MODE_ONE == repeatMode;
        NoopSink sink = new NoopSink(0);
        String suffix = videoEvents.messageChannelSuffix;
        String channelName = "dev.flutter.pigeon.azari.GalleryVideoEvents.loopingEvent" + (
                suffix.length() > 0 ? ".".concat(suffix) : "");
        MessageCodec<Object> codec = (MessageCodec<Object>) VideoEventSink.codec.getValue();
        BinaryMessenger messenger = videoEvents.binaryMessenger;
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(looping),
                new ReplyHandler(sink, channelName, 7));
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        final GalleryPlatformView view = this.host;
        ExoPlayer player = view.getPlayer();
        long durationMs = player.getDuration();
        // getDuration returns a negative unset value while the length is unknown, so no duration
        // event goes out until a timeline with a known length arrives.
        if (durationMs >= 0) {
            NoopSink sink = new NoopSink(0);
            VideoEventSink videoEvents = view.videoEvents;
            String suffix = videoEvents.messageChannelSuffix;
            String channelName = "dev.flutter.pigeon.azari.GalleryVideoEvents.durationEvent" + (
                    suffix.length() > 0 ? ".".concat(suffix) : "");
            MessageCodec<Object> codec = (MessageCodec<Object>) VideoEventSink.codec.getValue();
            BinaryMessenger messenger = videoEvents.binaryMessenger;
            new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(durationMs),
                    new ReplyHandler(sink, channelName, 6));
        }
    }

    @Override
    public final void onVolumeChanged(float volume) {
        GalleryPlatformView view = this.host;
        VideoEventSink videoEvents = view.videoEvents;
        // The float volume is widened to double for the message, e.g. 0.5f becomes 0.5.
        double value = volume;
        NoopSink sink = new NoopSink(0);
        String suffix = videoEvents.messageChannelSuffix;
        String channelName = "dev.flutter.pigeon.azari.GalleryVideoEvents.volumeEvent" + (
                suffix.length() > 0 ? ".".concat(suffix) : "");
        MessageCodec<Object> codec = (MessageCodec<Object>) VideoEventSink.codec.getValue();
        BinaryMessenger messenger = videoEvents.binaryMessenger;
        new BasicMessageChannel<>(messenger, channelName, codec, null).send(CollectionsKt.listOf(value),
                new ReplyHandler(sink, channelName, 8));
    }
}
