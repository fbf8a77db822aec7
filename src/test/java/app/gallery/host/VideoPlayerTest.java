package app.gallery.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.viewpager2.widget.ViewPager2;
import app.messages.codec.GalleryCodec;
import app.messages.codec.GalleryItem;
import app.messages.codec.GalleryPageData;
import com.github.thebiglettuce.azari.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import mediastore.MediaStoreProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The gallery view's player, played from the Dart end of a started MainActivity: a two-page
 * gallery whose pages are an eight-second WAV of the media-store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String DATA = "dev.flutter.pigeon.azari.FlutterGalleryData.";
    private static final String EVENTS = "dev.flutter.pigeon.azari.GalleryVideoEvents.";
    private static final String STORAGE = "dev.flutter.pigeon.azari.StorageService.";

    private final Map<String, List<Object>> events = new HashMap<>();
    private ActivityController<MainActivity> controller;
    private FlutterEngine engine;
    private DartExecutor.DartEnd dart;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // As Flutter's own activity does (the stand-in's does not): a content view, which gives the
        // view tree its lifecycle owner.
        activity.setContentView(new FrameLayout(activity));
        Uri uri = activity.getContentResolver().insert(Uri.parse("content://media/external/audio/media"), wavRow());
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(wav(8));
        }
        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor().getDartEnd();
        answer(DATA + "metadata", m -> new GalleryPageData(2L));
        answer(DATA + "atIndex", m -> new GalleryItem((Long) m.get(0), uri.toString(), true));
        answer(DATA + "initialVolume", m -> 0.5);
        for (String event : Arrays.asList("durationEvent", "positionEvent", "playbackStateEvent")) {
            answer(EVENTS + event, m -> {
                events.computeIfAbsent(event, k -> new ArrayList<>()).add(m.get(0));
                return null;
            });
        }
        Map<String, Object> create = new HashMap<>();
        create.put("id", 7);
        create.put("viewType", "dev.flutter.pigeon.azari.GalleryPlatformView");
        ByteBuffer params = StandardMessageCodec.INSTANCE.encodeMessage(new HashMap<>());
        byte[] bytes = new byte[params.remaining()];
        params.get(bytes);
        create.put("params", bytes);
        new MethodChannel(dart, "flutter/platform_views").invokeMethod("create", create);
    }

    @After
    public void tearDown() {
        new MethodChannel(dart, "flutter/platform_views").invokeMethod("dispose", Map.of("id", 7));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    @Test
    public void boundPagePlaysAndReportsItsDurationAndPosition() {
        ExoPlayer player = awaitPlayer();
        until(() -> player.getPlaybackState() == Player.STATE_READY && events.containsKey("durationEvent"));
        assertEquals(List.of(8000L), events.get("durationEvent"));
        // Created looping, and its volume is the Dart end's initial volume.
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        assertEquals(0.5f, player.getVolume(), 0f);
        until(() -> events.containsKey("positionEvent"));
        assertTrue(player.isPlaying());
        assertTrue(events.get("playbackStateEvent").toString().contains("PLAYING"));
    }

    @Test
    public void commandsFromTheDartEndReachThePlayerAndThePager() {
        ExoPlayer player = awaitPlayer();
        until(player::isPlaying);
        send("setSpeed", 0.25);
        until(() -> player.getVolume() == 0.25f);
        send("setSpeed", null);
        until(() -> player.getVolume() == 0f);
        send("setSpeed", null);
        until(() -> player.getVolume() == 1f);
        // stop toggles play/pause: the playing player pauses, so its position stays put.
        send("stop", null);
        until(() -> !player.getPlayWhenReady());
        long position = player.getCurrentPosition();
        send("togglePosition", 300L);
        until(() -> player.getCurrentPosition() == position + 300);
        send("reset", null);
        until(() -> player.getRepeatMode() == Player.REPEAT_MODE_OFF);
        send("reset", null);
        until(() -> player.getRepeatMode() == Player.REPEAT_MODE_ONE);
        ViewPager2 pager = (ViewPager2) engine.getPlatformViewsController().getPlatformViewById(7);
        assertEquals(0, pager.getCurrentItem());
        send("setPosition", 1L);
        until(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void anUnknownCommandTypeThrows() {
        PlayerValue unknown = new PlayerValue() {};
        SkipCommandHandler handler = new SkipCommandHandler(unknown, null, null);
        assertThrows(NoWhenBranchMatchedException.class, () -> handler.invokeSuspend(Unit.INSTANCE));
    }

    private interface Answer {
        Object of(List<Object> message);
    }

    @SuppressWarnings("unchecked")
    private void answer(String channel, Answer answer) {
        new BasicMessageChannel<>(dart, channel, GalleryCodec.INSTANCE).setMessageHandler((message, reply) -> {
            Object value = answer.of((List<Object>) message);
            reply.reply(value == null ? List.of() : List.of(value));
        });
    }

    private void send(String method, Object value) {
        new BasicMessageChannel<>(dart, STORAGE + method, GalleryCodec.INSTANCE).send(Arrays.asList(value));
    }

    /** The player of the bound page, once the gallery has loaded its item into it. */
    private ExoPlayer awaitPlayer() {
        Player[] found = new Player[1];
        until(() -> (found[0] = boundPlayer(engine.getPlatformViewsController().getPlatformViewById(7))) != null);
        return (ExoPlayer) found[0];
    }

    private static Player boundPlayer(View view) {
        if (view instanceof PlayerView) {
            return ((PlayerView) view).getPlayer();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Player player = boundPlayer(group.getChildAt(i));
                if (player != null) {
                    return player;
                }
            }
        }
        return null;
    }

    /** Advances the main looper in small steps (the player and IO threads run for real). */
    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static ContentValues wavRow() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "tone.wav");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        return values;
    }

    /**
     * A mono 8 kHz A-law WAV of the given seconds. No decoder plays A-law under Robolectric, so the
     * player runs on its own clock (the looper's): the position moves only as the test advances it.
     */
    private static byte[] wav(int seconds) {
        int size = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes());
        b.putInt(16).putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(size);
        return b.array();
    }
}
