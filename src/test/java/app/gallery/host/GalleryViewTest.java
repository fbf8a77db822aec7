/*
 * Robolectric tests that drive the gallery platform view through the Dart end of a MainActivity's
 * engine. setUp swaps in a MediaPlugin whose GalleryApi carries the suffix "7". It also answers
 * that plug-in's data channels: three pages, current-index reports, initial volume and tap-down
 * events. Each test answers atIndex itself and calls create() to ask the platform-views channel
 * for view 1. It then polls with await while the pager loads pages, shows bitmaps or binds the
 * player, and ends by disposing the view.
 */
package app.gallery.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.media.MediaPlugin;
import app.messages.codec.GalleryApi;
import app.messages.codec.GalleryCodec;
import app.messages.codec.GalleryItem;
import app.messages.codec.GalleryPageData;
import com.github.thebiglettuce.azari.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The native gallery view: created by the Dart end, paged, photos, video, taps and dispose. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryViewTest {
    /**
     * Prefix of the data channels; answer() appends the method name and ".7".
     */
    private static final String DATA = "dev.flutter.pigeon.azari.FlutterGalleryData.";

    private MainActivity activity;
    private FlutterEngine engine;
    private DartExecutor.DartEnd dart;
    /**
     * Indices the atIndex handler was asked for, in order; a synchronized list because the tests
     * read it while handlers add to it.
     */
    private final List<Long> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Indices reported over setCurrentIndex.
     */
    private final List<Object> current = new ArrayList<>();
    private int taps;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor().getDartEnd();
        // The app's plug-in again, with a channel suffix: the view type and every channel carry ".7".
        engine.getPlugins().remove(MediaPlugin.class);
        engine.getPlugins().add(new MediaPlugin(engine, new GalleryApi(engine.getDartExecutor(), "7")));
        // Three pages; each reply value is wrapped in a one-element list.
        answer("metadata", m -> List.of(new GalleryPageData(3L)));
        answer("setCurrentIndex", m -> {
            current.add(((List<?>) m).get(0));
            return List.of();
        });
        answer("initialVolume", m -> List.of(0.5));
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.azari.PlatformGalleryApi.galleryTapDownEvent.7",
                GalleryCodec.INSTANCE).setMessageHandler((m, reply) -> {
                    // Counts each tap-down event and replies with an empty list.
                    taps++;
                    reply.reply(List.of());
                });
    }

    private void answer(String method, java.util.function.Function<Object, Object> body) {
        // The channel name is DATA plus the method plus ".7", matching the suffix the plug-in was
        // built with.
        new BasicMessageChannel<>(dart, DATA + method + ".7", GalleryCodec.INSTANCE)
                .setMessageHandler((m, reply) -> reply.reply(body.apply(m)));
    }

    private String photo(String name, int color, int width) throws Exception {
        // A solid colour bitmap four pixels high; its width tells the tests which file a page
        // shows.
        Bitmap bitmap = Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void await(BooleanSupplier done, String what) throws InterruptedException {
        // Up to 500 rounds of 10 ms of looper time and 10 ms of real sleep, then it fails with "no
        // " plus what.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + what);
    }

    private void platformViews(String method, Map<String, Object> args) throws InterruptedException {
        Object[] answer = new Object[1];
        // Sent on the engine's platform-views channel as Flutter would; the answer is "ok" on
        // success, otherwise the error message or "not implemented".
        new MethodChannel(dart, "flutter/platform_views").invokeMethod(method, args, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = "ok"; }
            public void error(String code, String message, Object details) { answer[0] = message; }
            public void notImplemented() { answer[0] = "not implemented"; }
        });
        await(() -> answer[0] != null, method + " answer");
        // The method name is the assertion's message, so a failure names the call.
        assertEquals(method, "ok", answer[0]);
    }

    /** The Dart end creates view 1; returns it. */
    private GalleryPlatformView create() throws Exception {
        // The creation params are an empty map in the standard codec, copied from the buffer's
        // remaining bytes into the array the channel carries.
        ByteBuffer params = StandardMessageCodec.INSTANCE.encodeMessage(new HashMap<>());
        byte[] bytes = new byte[params.remaining()];
        params.get(bytes);
        Map<String, Object> args = new HashMap<>();
        args.put("id", 1);
        args.put("viewType", "dev.flutter.pigeon.azari.GalleryPlatformView.7");
        args.put("params", bytes);
        platformViews("create", args);
        return (GalleryPlatformView) engine.getPlatformViewsController().getPlatformView(1);
    }

    private static PageViewHolder page(ViewPager2 pager, int position) {
        // ViewPager2 keeps its RecyclerView as child 0; the holder is null until that position is
        // laid out.
        return (PageViewHolder) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    private static Bitmap shown(PageViewHolder holder) {
        // Null when there is no holder, or when the image view holds something other than a
        // BitmapDrawable.
        return holder != null && holder.imageView.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap() : null;
    }

    @Test
    public void showsPagesPhotosVideoAndTapsThenDisposes() throws Exception {
        String red = photo("red.png", Color.RED, 6);
        String blue = photo("blue.png", Color.BLUE, 5);
        // Two photos and one video entry; index 2 is the video.
        GalleryItem[] items = {new GalleryItem(10L, red, false), new GalleryItem(11L, blue, false),
                new GalleryItem(12L, new File(activity.getFilesDir(), "clip.mp4").getAbsolutePath(), true)};
        answer("atIndex", m -> {
            long index = (Long) ((List<?>) m).get(0);
            asked.add(index);
            return List.of(items[(int) index]);
        });
        GalleryPlatformView view = create();
        ViewPager2 pager = (ViewPager2) view.getView();
        assertTrue(pager.isAttachedToWindow());

        // Waits for both the page count from metadata and a bitmap on page 0.
        await(() -> pager.getAdapter().getItemCount() == 3 && shown(page(pager, 0)) != null, "photo on page 0");
        assertEquals(Long.valueOf(0), asked.get(0));
        Bitmap bitmap = shown(page(pager, 0));
        // A width of 6 and a red pixel show the page holds red.png, not the 5-wide blue.png.
        assertEquals(6, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(3, 2));

        // Jumps straight to the video page without a smooth scroll.
        pager.setCurrentItem(2, false);
        await(() -> current.contains(2L), "setCurrentIndex(2)");
        PageViewHolder video = page(pager, 2);
        await(() -> video.playerView.getPlayer() != null, "player on page 2");
        assertEquals(View.VISIBLE, video.playerView.getVisibility());
        // On a video page the player view is shown and the image view is gone.
        assertEquals(View.GONE, video.imageView.getVisibility());
        ExoPlayer player = view.getPlayer();
        // The page's player is the same instance the view exposes.
        assertTrue(video.playerView.getPlayer() == player);

        // A click on the player view reaches the Dart end as one galleryTapDownEvent.
        video.playerView.performClick();
        await(() -> taps == 1, "galleryTapDownEvent");

        platformViews("dispose", Map.of("id", 1));
        // Disposing cancels all four jobs, drops the view and releases the player.
        assertTrue(view.metadataJob.isCancelled() && view.pageChangeJob.isCancelled()
                && view.buttonsJob.isCancelled() && view.playerJob.isCancelled());
        assertNull(view.getView());
        assertTrue(player.isReleased());
    }

    @Test
    public void errorReplyToAtIndexLeavesThePageEmpty() throws Exception {
        answer("atIndex", m -> {
            asked.add((Long) ((List<?>) m).get(0));
            // Three strings in the reply, which the caller reads as an error (code, message,
            // details).
            return List.of("not-found", "no item", "gone");
        });
        GalleryPlatformView view = create();
        ViewPager2 pager = (ViewPager2) view.getView();
        await(() -> asked.contains(0L) && page(pager, 0) != null, "atIndex(0)");
        // 200 ms more of looper time, so a late load would show before the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PageViewHolder holder = page(pager, 0);
        assertNotNull(holder);
        assertNull(holder.imageView.getDrawable());
        // No media is recorded for the page after the error reply.
        assertNull(holder.currentMedia.getValue());
        platformViews("dispose", Map.of("id", 1));
    }
}
