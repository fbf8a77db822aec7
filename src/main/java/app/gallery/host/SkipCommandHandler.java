package app.gallery.host;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * Applies one command to the player. A missing player makes every known command a no-op. An
 * unknown command type throws.
 */
public final class SkipCommandHandler extends W3.h_2 implements d4.p_2 {
    public final SkipCommand command;
    public final GalleryPlatformView host;

    public SkipCommandHandler(SkipCommand SkipCommand, GalleryPlatformView GalleryPlatformView, U3.d_2 continuation) {
        super(2, continuation);
        this.command = SkipCommand;
        this.host = GalleryPlatformView;
    }

    @Override
    public final U3.d_2 i(U3.d_2 continuation, Object obj) {
        return new SkipCommandHandler(this.command, this.host, continuation);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        return ((SkipCommandHandler) i((U3.d_2) obj2, (o4.u_2) obj)).k(R3.g_2.a);
    }

    @Override
    public final Object k(Object obj) {
        GalleryPlatformView GalleryPlatformView = this.host;
        a.a_2.H(obj);
        SkipCommand SkipCommand = this.command;
        if (SkipCommand instanceof ForwardCommand) {
            ExoPlayer player2 = GalleryPlatformView.getPlayer();
            if (player2 != null) {
                s0.B_2 exoPlayerImpl = (s0.B_2) player2;
                // The target is the value read from the player plus durationMs, e.g. 12000 + 10000
                // = 22000 ms.
                long positionMs = exoPlayerImpl.C() + ((ForwardCommand) SkipCommand).durationMs;
                ((O3.k) player2).n(positionMs, 5);
            }
        } else if (SkipCommand instanceof RewindCommand) {
            ExoPlayer player3 = GalleryPlatformView.getPlayer();
            if (player3 != null) {
                s0.B_2 exoPlayerImpl2 = (s0.B_2) player3;
                // Pause only when actually playing: ready, play requested, not suppressed and not loading
                if (exoPlayerImpl2.J() == 3 && exoPlayerImpl2.I()) {
                    exoPlayerImpl2.i0();
                    if (exoPlayerImpl2.i0.n == 0) {
                        s0.B_2 exoPlayerImpl3 = (s0.B_2) player3;
                        exoPlayerImpl3.i0();
                        if (!exoPlayerImpl3.i0.g) {
                            // The player is fetched and null-checked again rather than reusing
                            // player3.
                            ExoPlayer player4 = GalleryPlatformView.getPlayer();
                            if (player4 != null) {
                                ((s0.B_2) player4).W(false);
                            }
                            return R3.g_2.a;
                        }
                    }
                }
                // Any state that failed one of the checks above ends here with W(true).
                ExoPlayer player5 = GalleryPlatformView.getPlayer();
                if (player5 != null) {
                    ((s0.B_2) player5).W(true);
                }
            }
        } else if (SkipCommand instanceof VolumeCommand) {
            ExoPlayer player6 = GalleryPlatformView.getPlayer();
            if (player6 != null) {
                Double d = ((VolumeCommand) SkipCommand).volume;
                float playerVolume;
                if (d != null) {
                    // The volume is narrowed from double to float and passed on without clamping.
                    playerVolume = (float) d.doubleValue();
                } else {
                    // No volume given: toggle between muted and full volume
                    s0.B_2 exoPlayerImpl5 = (s0.B_2) player6;
                    exoPlayerImpl5.i0();
                    // e.g. 0.0 becomes 1.0, and 0.4 becomes 0.0.
                    playerVolume = exoPlayerImpl5.Z == 0.0f ? 1.0f : 0.0f;
                }
                ((s0.B_2) player6).b0(playerVolume);
            }
        } else if (SkipCommand instanceof PlayPauseCommand) {
            ExoPlayer player7 = GalleryPlatformView.getPlayer();
            if (player7 != null) {
                s0.B_2 exoPlayerImpl4 = (s0.B_2) player7;
                exoPlayerImpl4.i0();
                // A value of 1 becomes 0; any other value becomes 1.
                exoPlayerImpl4.Y(exoPlayerImpl4.F == 1 ? 0 : 1);
            }
        } else {
            // Reached only by a command type not handled above.
            throw new E1.c_2();
        }
        return R3.g_2.a;
    }
}
