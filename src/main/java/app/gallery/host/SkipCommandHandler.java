package app.gallery.host;

import androidx.media3.exoplayer.ExoPlayer;

import compat.EnvelopeFactory;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import tasks.SuspendTask;

/**
 * Applies one command to the player. A missing player makes every known command a no-op. An
 * unknown command type throws.
 */
public final class SkipCommandHandler extends SuspendTask implements Function2<Object, Object, Object> {
    public final PlayerValue command;
    public final GalleryPlatformView host;

    public SkipCommandHandler(PlayerValue SkipCommand, GalleryPlatformView GalleryPlatformView, Continuation continuation) {
        super(2, continuation);
        this.command = SkipCommand;
        this.host = GalleryPlatformView;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new SkipCommandHandler(this.command, this.host, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SkipCommandHandler) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        GalleryPlatformView GalleryPlatformView = this.host;
        EnvelopeFactory.throwOnFailure(obj);
        PlayerValue SkipCommand = this.command;
        if (SkipCommand instanceof Duration) {
            ExoPlayer player2 = GalleryPlatformView.getPlayer();
            if (player2 != null) {
                ExoPlayer exoPlayerImpl = (ExoPlayer) player2;
                // The target is the value read from the player plus durationMs, e.g. 12000 + 10000
                // = 22000 ms.
                long positionMs = exoPlayerImpl.getCurrentPosition() + ((Duration) SkipCommand).value;
                ((ExoPlayer) player2).seekTo(positionMs);
            }
        } else if (SkipCommand instanceof StopState) {
            ExoPlayer player3 = GalleryPlatformView.getPlayer();
            if (player3 != null) {
                ExoPlayer exoPlayerImpl2 = (ExoPlayer) player3;
                // Pause only when actually playing: ready, play requested, not suppressed and not loading
                if (exoPlayerImpl2.getPlaybackState() == 3 && exoPlayerImpl2.getPlayWhenReady()) {
                    if (exoPlayerImpl2.getPlaybackSuppressionReason() == 0) {
                        ExoPlayer exoPlayerImpl3 = (ExoPlayer) player3;
                        if (!exoPlayerImpl3.isLoading()) {
                            // The player is fetched and null-checked again rather than reusing
                            // player3.
                            ExoPlayer player4 = GalleryPlatformView.getPlayer();
                            if (player4 != null) {
                                ((ExoPlayer) player4).setPlayWhenReady(false);
                            }
                            return Unit.INSTANCE;
                        }
                    }
                }
                // Any state that failed one of the checks above ends here with setPlayWhenReady(true).
                ExoPlayer player5 = GalleryPlatformView.getPlayer();
                if (player5 != null) {
                    ((ExoPlayer) player5).setPlayWhenReady(true);
                }
            }
        } else if (SkipCommand instanceof Volume) {
            ExoPlayer player6 = GalleryPlatformView.getPlayer();
            if (player6 != null) {
                Double d = ((Volume) SkipCommand).value;
                float playerVolume;
                if (d != null) {
                    // The volume is narrowed from double to float and passed on without clamping.
                    playerVolume = (float) d.doubleValue();
                } else {
                    // No volume given: toggle between muted and full volume
                    ExoPlayer exoPlayerImpl5 = (ExoPlayer) player6;
                    // e.g. 0.0 becomes 1.0, and 0.4 becomes 0.0.
                    playerVolume = exoPlayerImpl5.getVolume() == 0.0f ? 1.0f : 0.0f;
                }
                ((ExoPlayer) player6).setVolume(playerVolume);
            }
        } else if (SkipCommand instanceof ResetState) {
            ExoPlayer player7 = GalleryPlatformView.getPlayer();
            if (player7 != null) {
                ExoPlayer exoPlayerImpl4 = (ExoPlayer) player7;
                // A value of 1 becomes 0; any other value becomes 1.
                exoPlayerImpl4.setRepeatMode(exoPlayerImpl4.getRepeatMode() == 1 ? 0 : 1);
            }
        } else {
            // Reached only by a command type not handled above.
            throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }
}
