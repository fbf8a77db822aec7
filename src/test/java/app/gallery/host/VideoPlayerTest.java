/*
 * Robolectric tests of the gallery view's ExoPlayer, driven through the engine channels of a
 * started MainActivity. setUp registers the media content provider and stores an 8-second WAV as
 * an audio row. It answers the gallery's data channels with two pages, both pointing at that row
 * and flagged as video. It also records duration, position and playback-state events by name, then
 * asks the platform-views channel to create view 7. Tests find the bound player by walking the
 * view tree, send commands on the StorageService channels and poll with until. tearDown disposes
 * the view before pausing, stopping and destroying the activity.
 */
package app.gallery.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.function.Function;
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
    /**
     * Channel prefixes with no suffix, matching the unsuffixed view type created in setUp.
     */
    private static final String DATA = "dev.flutter.pigeon.azari.FlutterGalleryData.";
    private static final String EVENTS = "dev.flutter.pigeon.azari.GalleryVideoEvents.";
    private static final String STORAGE = "dev.flutter.pigeon.azari.StorageService.";

    /**
     * Payloads received for each event name, in arrival order.
     */
    private final Map<String, List<Object>> events = new HashMap<>();
    private ActivityController<MainActivity> controller;
    private FlutterEngine engine;
    private DartExecutor.DartEnd dart;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "tone.wav");
        row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        // Inserted under the audio collection; this row's uri becomes the path of both gallery
        // items.
        Uri uri = activity.getContentResolver().insert(Uri.parse("content://media/external/audio/media"), row);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // 8 seconds of audio: 64044 bytes, header included.
            out.write(wav(8));
        }
        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor().getDartEnd();
        // Two pages; answer() wraps the value in a one-element list.
        answer(DATA + "metadata", m -> new GalleryPageData(2L));
        // Each item keeps the index it was asked for, the audio row's uri and the video flag true.
        answer(DATA + "atIndex", m -> new GalleryItem((Long) m.get(0), uri.toString(), true));
        answer(DATA + "initialVolume", m -> 0.5);
        for (String event : Arrays.asList("durationEvent", "positionEvent", "playbackStateEvent")) {
            answer(EVENTS + event, m -> {
                // Records the event's first argument under its name and replies with an empty
                // list.
                events.computeIfAbsent(event, k -> new ArrayList<>()).add(m.get(0));
                return null;
            });
        }
        ByteBuffer params = StandardMessageCodec.INSTANCE.encodeMessage(new HashMap<>());
        byte[] bytes = new byte[params.remaining()];
        params.get(bytes);
        // The reply is not awaited here; awaitPlayer polls for the result instead.
        new MethodChannel(dart, "flutter/platform_views").invokeMethod("create",
                Map.of("id", 7, "viewType", "dev.flutter.pigeon.azari.GalleryPlatformView", "params", bytes));
    }

    @After
    public void tearDown() {
        // Disposes view 7 and idles, so the dispose runs before the activity is paused, stopped
        // and destroyed.
        new MethodChannel(dart, "flutter/platform_views").invokeMethod("dispose", Map.of("id", 7));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    @Test
    public void boundPagePlaysAndReportsItsDurationAndPosition() {
        ExoPlayer player = awaitPlayer();
        until(() -> player.getPlaybackState() == Player.STATE_READY && events.containsKey("durationEvent"));
        // 8000 ms: 8 seconds of one-byte samples at 8000 a second.
        assertEquals(List.of(8000L), events.get("durationEvent"));
        // Created looping, and its volume is the Dart end's initial volume.
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        assertEquals(0.5f, player.getVolume(), 0f);
        until(() -> events.containsKey("positionEvent"));
        assertTrue(player.isPlaying());
        // One of the recorded playback states has text containing PLAYING.
        assertTrue(events.get("playbackStateEvent").toString().contains("PLAYING"));
    }

    @Test
    public void commandsFromTheDartEndReachThePlayerAndThePager() {
        ExoPlayer player = awaitPlayer();
        until(player::isPlaying);
        // setSpeed with a number is expected to set the volume to that number.
        send("setSpeed", 0.25);
        until(() -> player.getVolume() == 0.25f);
        // With null the volume goes from 0.25 to 0, and a second null takes it from 0 to 1.
        send("setSpeed", null);
        until(() -> player.getVolume() == 0f);
        send("setSpeed", null);
        until(() -> player.getVolume() == 1f);
        send("stop", null); // toggles play/pause
        until(() -> !player.getPlayWhenReady());
        // Read after the pause; the player's clock is the looper's, so the position holds still
        // until the seek.
        long position = player.getCurrentPosition();
        send("togglePosition", 300L);
        // togglePosition 300 moves forward by exactly 300 ms.
        until(() -> player.getCurrentPosition() == position + 300);
        send("reset", null);
        until(() -> player.getRepeatMode() == Player.REPEAT_MODE_OFF);
        ViewPager2 pager = (ViewPager2) engine.getPlatformViewsController().getPlatformViewById(7);
        assertEquals(0, pager.getCurrentItem());
        // setPosition 1 moves the pager to page 1, the second page.
        send("setPosition", 1L);
        until(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void anUnknownCommandTypeThrows() {
        // A PlayerValue that no branch of the handler's when matches.
        PlayerValue unknown = new PlayerValue() {};
        SkipCommandHandler handler = new SkipCommandHandler(unknown, null, null);
        // invokeSuspend is called directly, without a coroutine, and throws
        // NoWhenBranchMatchedException.
        assertThrows(NoWhenBranchMatchedException.class, () -> handler.invokeSuspend(Unit.INSTANCE));
    }

    @SuppressWarnings("unchecked")
    private void answer(String channel, Function<List<Object>, Object> answer) {
        new BasicMessageChannel<>(dart, channel, GalleryCodec.INSTANCE).setMessageHandler((message, reply) -> {
            Object value = answer.apply((List<Object>) message);
            // A null answer goes out as an empty list, any other answer as a one-element list.
            reply.reply(value == null ? List.of() : List.of(value));
        });
    }

    private void send(String method, Object value) {
        // Arrays.asList, unlike List.of, accepts the null values the tests send.
        new BasicMessageChannel<>(dart, STORAGE + method, GalleryCodec.INSTANCE).send(Arrays.asList(value));
    }

    /** The player of the bound page, once the gallery has loaded its item into it. */
    private ExoPlayer awaitPlayer() {
        Player[] found = new Player[1];
        // Each poll walks view 7's tree again, until some PlayerView in it has a player.
        until(() -> (found[0] = boundPlayer(engine.getPlatformViewsController().getPlatformViewById(7))) != null);
        return (ExoPlayer) found[0];
    }

    private static Player boundPlayer(View view) {
        // A PlayerView returns its player even when that is null; the parent's loop then goes on
        // to later children.
        if (view instanceof PlayerView) {
            return ((PlayerView) view).getPlayer();
        }
        Player player = null;
        // Depth first, stopping at the first non-null player; a view that is neither a ViewGroup
        // nor a PlayerView gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && player == null; i++) {
            player = boundPlayer(((ViewGroup) view).getChildAt(i));
        }
        return player;
    }

    /** Advances the main looper in small steps (the player and IO threads run for real). */
    private static void until(BooleanSupplier condition) {
        // Up to 1000 rounds of 5 ms of looper time and 5 ms of real sleep.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A mono 8 kHz A-law WAV of the given seconds. No decoder plays A-law under Robolectric, so the
     * player runs on its own clock (the looper's): the position moves only as the test advances it.
     */
    private static byte[] wav(int seconds) {
        // One byte per sample at 8000 samples a second: 8 seconds give 64000 data bytes.
        int size = 8000 * seconds;
        // 44 header bytes plus the data, little-endian as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 more header bytes plus the data,
        // 64036 for 8 seconds.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes());
        // A 16-byte fmt chunk: format code, 1 channel, 8000 samples a second, 8000 bytes a second,
        // 1-byte blocks, 8 bits per sample.
        b.putInt(16).putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(size);
        // The data bytes after the header keep the zeros that allocate gave them.
        return b.array();
    }
}
