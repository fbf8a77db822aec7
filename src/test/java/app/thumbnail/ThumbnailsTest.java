/*
 * Checks thumbnail creation and caching through the MediaPlugin method cacheLookup by media id,
 * the ThumbnailCache host API by file path, and a request sent straight to the hasher. png draws a
 * fixed 9 by 8 grey pattern, so each thumbnail made from it must carry HASH. Thumbnails are
 * expected in the cache directory's "thumbnails" folder. lookup and host send from the Dart end
 * and spin the main looper through await until an answer is set. The tests cover a miss then a
 * hit, removal and clearing, and sources that answer ("", 0).
 */
package app.thumbnail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import activity.FileCopier;
import app.messages.codec.GalleryCodec;
import com.github.thebiglettuce.azari.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import mediastore.MediaStoreProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Thumbnails through the media method cacheLookup and the ThumbnailCache host API. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailsTest {
    /**
     * Prefix of the ThumbnailCache channels; the method name is appended.
     */
    private static final String CACHE = "dev.flutter.pigeon.azari.ThumbnailCache.";
    /** Row r, column j of the picture is grey ((j * (r + 3)) % 9) * 30; the first pair is bit 63. */
    private static final long HASH = 0xdbd5aa92888000ffL;

    /**
     * Typed as FileCopier while holding the MainActivity; the hasher provider is reached through
     * this field.
     */
    private FileCopier activity;
    private DartExecutor.DartEnd dart;
    private File dir;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getDartEnd();
        // Folder where thumbnails are expected to land.
        dir = new File(activity.getCacheDir(), "thumbnails");
    }

    private static void png(OutputStream out) throws Exception {
        // 9 wide and 8 high, the pattern that HASH is checked against.
        Bitmap bitmap = Bitmap.createBitmap(9, 8, Bitmap.Config.ARGB_8888);
        for (int r = 0; r < 8; r++) {
            for (int j = 0; j < 9; j++) {
                // E.g. row 2, column 4 gives (4 * 5) % 9 = 2, so grey 60; row 0, column 1 gives 3,
                // so grey 90.
                int g = ((j * (r + 3)) % 9) * 30;
                bitmap.setPixel(j, r, Color.rgb(g, g, g));
            }
        }
        // PNG at quality 100 is lossless, so each grey comes back exactly when decoded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed here, so callers pass a fresh stream and never close it themselves.
        out.close();
    }

    private static void await(BooleanSupplier done, String what) throws InterruptedException {
        // Up to 1000 rounds of about 10 ms; the check comes after idling, so work posted to the
        // main looper runs first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + what);
    }

    private Map<?, ?> lookup(long id) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // cacheLookup takes the bare id, not a list.
        new MethodChannel(dart, "dev.flutter.pigeon.azari.MediaPlugin").invokeMethod("cacheLookup", id,
                new MethodChannel.Result() {
                    public void success(Object result) { answer.set(result); }
                    // An error is stored as a string, so await ends and the cast to Map then
                    // fails.
                    public void error(String code, String message, Object details) { answer.set(code + message); }
                    public void notImplemented() { answer.set("not implemented"); }
                });
        await(() -> answer.get() != null, "cacheLookup reply");
        return (Map<?, ?>) answer.get();
    }

    private List<?> host(String method, Object arg) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        new BasicMessageChannel<>(dart, CACHE + method, GalleryCodec.INSTANCE)
                .send(arg == null ? null : List.of(arg), answer::set);
        await(() -> answer.get() != null, method + " reply");
        return (List<?>) answer.get();
    }

    @Test
    public void lookupMakesHashedThumbnailAndSecondLookupAnswersFromTheFile() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "pattern.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), values);
        png(activity.getContentResolver().openOutputStream(uri));
        // The media id is the uri's last path segment.
        long id = Long.parseLong(uri.getLastPathSegment());

        Map<?, ?> first = lookup(id);
        File thumb = new File(dir, String.valueOf(id));
        // Compared as hex strings so a mismatch prints readably.
        assertEquals(Long.toHexString(HASH), Long.toHexString(((Number) first.get("hash")).longValue()));
        // The first lookup misses, makes the file named by the id, and reports its path.
        assertEquals(thumb.getAbsolutePath(), first.get("path"));
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(thumb.getPath());
        // The saved thumbnail keeps the source's 9 by 8 size.
        assertEquals(9, saved.getWidth());
        assertEquals(8, saved.getHeight());

        // An existing file is a hit: answered at once with ("", 0), the file is neither made again nor replaced.
        byte[] marker = {1, 2, 3};
        // Marker bytes replace the thumbnail so a rewrite would be detected.
        Files.write(thumb.toPath(), marker);
        Map<?, ?> second = lookup(id);
        assertEquals("", second.get("path"));
        assertEquals(0L, ((Number) second.get("hash")).longValue());
        assertArrayEquals(marker, Files.readAllBytes(thumb.toPath()));
    }

    @Test
    public void loadOfFileThenRemoveAndClearDeleteThumbnails() throws Exception {
        File source = new File(activity.getFilesDir(), "pattern.png");
        png(new java.io.FileOutputStream(source));

        // The reply list's first item is the map with hash and path.
        Map<?, ?> loaded = (Map<?, ?>) host("load", source.getPath()).get(0);
        assertEquals(Long.toHexString(HASH), Long.toHexString(((Number) loaded.get("hash")).longValue()));
        File thumb = new File((String) loaded.get("path"));
        // A thumbnail made from a path also lands in the thumbnails folder.
        assertEquals(dir.getAbsolutePath(), thumb.getParentFile().getAbsolutePath());
        assertTrue(thumb.length() > 0);

        // Another finished thumbnail and one still being written (".tmp") for the remove and clear
        // checks.
        File other = new File(dir, "42");
        File writing = new File(dir, "42.tmp");
        Files.write(other.toPath(), new byte[]{1});
        Files.write(writing.toPath(), new byte[]{1});

        // remove replies with a list holding only null.
        assertEquals(java.util.Collections.singletonList(null), host("remove", thumb.getPath()));
        // The file goes after the reply, so the test waits for it.
        await(() -> !thumb.exists(), "removal of " + thumb);
        // Removing one thumbnail leaves the others.
        assertTrue(other.exists());

        // clear takes no argument and also replies with a list holding only null.
        assertEquals(java.util.Collections.singletonList(null), host("clear", null));
        await(() -> !other.exists(), "clearing of " + other);
        // Without force a thumbnail still being written stays.
        assertTrue(writing.exists());
    }

    @Test
    public void sourceNeitherIdNorFileAndMissingItemAnswerEmpty() throws Exception {
        ThumbnailHasher hasher = activity.thumbnailHasherProvider.get();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // A uri with authority x is neither a media id nor a file; the callback records the (path,
        // hash) it gets.
        ThumbnailRequest request = new ThumbnailRequest("content://x/1", false, (path, hash) -> {
            answer.set(new Object[]{path, hash});
            return kotlin.Unit.INSTANCE;
        });
        // Sending on the request channel suspends, so it runs on its own thread under runBlocking
        // while this thread keeps idling the looper.
        Thread sender = new Thread(() -> {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, cont) -> hasher.getRequests().send(request, cont));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        sender.start();
        await(() -> answer.get() != null, "answer of the request");
        // Such a source is answered with an empty path and hash 0.
        assertArrayEquals(new Object[]{"", 0L}, answer.get());

        // A media id with no item fails to load: ("", 0) and no file.
        Map<?, ?> missing = lookup(999);
        assertEquals("", missing.get("path"));
        assertEquals(0L, ((Number) missing.get("hash")).longValue());
        // No thumbnail file is made for the missing id.
        assertFalse(new File(dir, "999").exists());
    }
}
