/*
 * Coroutine body that applies one PlayerValue command to the host's ExoPlayer. A Duration seeks
 * relative to the current position, StopState toggles between playing and paused, Volume sets or
 * toggles the volume, and ResetState toggles single-item looping. Each branch fetches the player
 * first and does nothing when it is null. Any other PlayerValue type throws
 * NoWhenBranchMatchedException. create copies command and host into a new instance, and invoke
 * runs it at once.
 */
package app.gallery.host;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SkipCommandHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlayerValue command;
    public final GalleryPlatformView host;

    public SkipCommandHandler(PlayerValue command, GalleryPlatformView host, Continuation continuation) {
        super(2, continuation);
        this.command = command;
        this.host = host;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SkipCommandHandler(this.command, this.host, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SkipCommandHandler) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        GalleryPlatformView view = this.host;
        ResultKt.throwOnFailure(result);
        PlayerValue command = this.command;
        if (command instanceof Duration) {
            ExoPlayer player = view.getPlayer();
            if (player != null) {
                // Relative seek: at 12000 ms with a value of 5000 the target is 17000 ms, and a
                // negative value moves back.
                long positionMs = player.getCurrentPosition() + ((Duration) command).value;
                player.seekTo(positionMs);
            }
        } else if (command instanceof StopState) {
            ExoPlayer player = view.getPlayer();
            if (player != null) {
                // Pause only when actually playing: ready, play requested, not suppressed and not loading
                if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
                    if (player.getPlaybackSuppressionReason() == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
                        if (!player.isLoading()) {
                            // The player is fetched and null-checked again rather than reusing
                            // player.
                            ExoPlayer current = view.getPlayer();
                            if (current != null) {
                                current.setPlayWhenReady(false);
                            }
                            // Returning here skips the resume step below, so a single call never
                            // both pauses and resumes.
                            return Unit.INSTANCE;
                        }
                    }
                }
                // Any state that failed one of the checks above ends here with setPlayWhenReady(true).
                ExoPlayer current = view.getPlayer();
                if (current != null) {
                    current.setPlayWhenReady(true);
                }
            }
        } else if (command instanceof Volume) {
            ExoPlayer player = view.getPlayer();
            if (player != null) {
                Double volume = ((Volume) command).value;
                float playerVolume;
                if (volume != null) {
                    // A volume that is given is applied as is, narrowed from double to float.
                    playerVolume = (float) volume.doubleValue();
                } else {
                    // No volume given: toggle between muted and full volume
                    // e.g. 0.0 becomes 1.0, and 0.4 becomes 0.0.
                    playerVolume = player.getVolume() == 0.0f ? 1.0f : 0.0f;
                }
                player.setVolume(playerVolume);
            }
        } else if (command instanceof ResetState) {
            ExoPlayer player = view.getPlayer();
            if (player != null) {
                // Toggles between ONE and OFF: REPEAT_MODE_ONE becomes OFF, while OFF or ALL
                // becomes ONE.
                player.setRepeatMode(player.getRepeatMode() == Player.REPEAT_MODE_ONE ? Player.REPEAT_MODE_OFF : Player.REPEAT_MODE_ONE);
            }
        } else {
            // Reached only by a PlayerValue subtype that none of the four checks above match.
            throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }
}
