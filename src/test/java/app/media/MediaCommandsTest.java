/*
 * Drives the media method channel from the Dart end of a Robolectric-built activity, backed by a
 * fake media store provider, and plays the user's part in each system dialog the host launches.
 * call sends a method and hands back a Reply that the test later waits on with get. dialog waits
 * for the next activity started for result or intent-sender request and records its request code,
 * and answer feeds a result back under that code. Each launch needs one dialog call before its
 * answer, because dialog consumes what it returns. rows reads every item, trashed included, as uri
 * to relative path plus name so the store's end state can be checked.
 */
package app.media;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import com.github.thebiglettuce.azari.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import java.util.*;
import java.util.function.BooleanSupplier;
import mediastore.MediaStoreProvider;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Media commands from the Dart end; the test answers the system dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MediaCommandsTest {
    /**
     * Base of the media store content uris; add and rows build the images, video and file uris
     * from it.
     */
    private static final String MEDIA = "content://media/external/";
    private MediaStoreProvider store;
    private MainActivity activity;
    /**
     * Last intent-sender request dialog already returned; a new request is told apart from it by
     * reference.
     */
    private ShadowActivity.IntentSenderRequest seen;
    /**
     * Request code of the dialog dialog last returned; answer replies under it.
     */
    private int requestCode;

    @Before
    public void setUp() {
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void copyMoveAndRename() throws Exception {
        // vid goes in as a bare id through parseId; args turns img into an id the same way.
        Uri img = add("a.jpg", false), vid = add("b.mp4", false);
        // With move false the originals stay: the expected set holds both the original paths and
        // the Album copies, images under Pictures and videos under Movies.
        assertNull(call("copyFilesToDir", args("Album", false, img, ContentUris.parseId(vid))).get().error);
        assertEquals(Set.of("Pictures/a.jpg", "Movies/b.mp4", "Pictures/Album/a.jpg", "Movies/Album/b.mp4"), new HashSet<>(rows().values()));

        // Answered, and the lock it took is free again.
        assertEquals("dest is empty", call("requestMoveWrite", args(null, true, img)).get().error);
        // Nothing to ask for: the write request throws, and the caller hears it.
        assertEquals("java.util.NoSuchElementException", call("requestMoveWrite", Map.of("dest", "Trip", "images", List.of(),
                "videos", List.of(), "move", true, "newDir", true)).get().error);
        Reply moved = call("requestMoveWrite", args("Trip", true, img));
        // The write request lists exactly the image uri under the "uris" extra.
        assertEquals(List.of(img), dialog().getParcelableArrayListExtra("uris", Uri.class));
        answer(RESULT_OK, null);
        assertNull(moved.get().error);
        // Freed when the move ended; declined, it moves nothing.
        Reply declined = call("requestMoveWrite", args("Other", true, img));
        dialog();
        answer(RESULT_CANCELED, null);
        // A cancelled dialog ends the call with an error reply.
        assertNotNull(declined.get().error);
        // The image keeps the path from the accepted move to Trip, so the declined move to Other
        // changed nothing.
        assertEquals("Pictures/Trip/a.jpg", rows().get(img));

        // dest is an absolute path under external storage; the stored path checked below is
        // relative, "DCIM/Saved/".
        Reply renamed = call("requestRenameWrite", Map.of("dest", Environment.getExternalStorageDirectory() + "/DCIM/Saved",
                "uris", List.of(vid.toString())));
        assertEquals(List.of(vid), dialog().getParcelableArrayListExtra("uris", Uri.class));
        answer(RESULT_OK, null);
        assertEquals(true, renamed.get().value);
        assertEquals("DCIM/Saved/b.mp4", rows().get(vid));

        // No "notify": nothing launched, the lock freed.
        call("renameMediaFile", Map.of("uri", img.toString(), "newName", "f.jpg"));
        // The reply arrives before the dialog is answered, since get waits here and dialog is only
        // called after it.
        assertNull(call("renameMediaFile", Map.of("uri", img.toString(), "newName", "f.jpg", "notify", true)).get().error);
        dialog();
        answer(RESULT_OK, null);
        // The rename lands only after the answer and with no reply to wait on, so the row is
        // polled.
        waitFor(() -> "Pictures/Trip/f.jpg".equals(rows().get(img)));
    }

    @Test
    public void trashDeletesOnlyTrashedItems() throws Exception {
        // kept is the only item that isn't trashed.
        Uri kept = add("g.jpg", false), img = add("h.jpg", true), vid = add("i.mp4", true);
        Uri img2 = add("j.jpg", true), vid2 = add("k.mp4", true);
        // Given uri strings, deleteTrashedFiles removes img2 and vid2 without any dialog.
        assertNull(call("deleteTrashedFiles", List.of(img2.toString(), vid2.toString())).get().error);
        assertEquals(Set.of(kept, img, vid), rows().keySet());
        assertNull(call("emptyTrash", null).get().error);
        Intent dialog = dialog();
        // The dialog lists only the trashed img and vid; kept is not in it.
        assertEquals(Set.of(img, vid), new HashSet<>(dialog.getParcelableArrayListExtra("uris", Uri.class)));
        store.approve(dialog);
        answer(RESULT_OK, null);
        // After the answer only kept is left.
        assertEquals(Map.of(kept, "Pictures/g.jpg"), rows());
    }

    @Test
    public void emptyTrashOnAndroid11() throws Exception {
        Uri img = add("h.jpg", true);
        // Forces SDK_INT to R to check that emptyTrash still asks through a dialog naming the
        // trashed item at that level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            call("emptyTrash", null);
            assertEquals(List.of(img), dialog().getParcelableArrayListExtra("uris", Uri.class));
        } finally {
            // Restored in finally, so a failing assertion still leaves later tests on
            // VANILLA_ICE_CREAM.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void manageMediaPermission() throws Exception {
        // With the op ignored, the request must open the settings screen.
        manageMedia(AppOpsManager.MODE_IGNORED);
        Reply asked = call("requestManageMediaPermission", null);
        assertEquals(Settings.ACTION_REQUEST_MANAGE_MEDIA, dialog().getAction());
        // Switched to allowed before the answer, so the reply after the dialog is true.
        manageMedia(AppOpsManager.MODE_ALLOWED);
        answer(RESULT_OK, null);
        assertEquals(true, asked.get().value);
        // Granted: answered at once, nothing launched.
        assertEquals(true, call("requestManageMediaPermission", null).get().value);
        // The granted case started no activity, so nothing is queued.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void folderPicksKeepTheirGrant() throws Exception {
        // doc is a single document uri and tree a tree uri; each picker must answer with its own
        // kind.
        Uri doc = Uri.parse("content://documents/document/primary:DCIM"), tree = Uri.parse("content://documents/tree/primary:Trash");
        Reply storage = call("requestStoragePermission", "/document/primary");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, dialog().getAction());
        answer(RESULT_OK, new Intent().setData(doc));
        // The reply is the picked uri as a string.
        assertEquals(doc.toString(), storage.get().value);
        // The pick's permission is persisted, not only granted for this session.
        assertTrue(persisted(doc));
        // The pick freed the toggle lock.
        Reply enabled = call("setTrashEnabled", true);
        // Enabling the trash opens the tree picker rather than the single-document one.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, dialog().getAction());
        answer(RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), enabled.get().value);
        assertTrue(persisted(tree));
    }

    /**
     * Inserts straight into the fake provider; a "jpg" suffix picks the image mime type and the
     * images collection, anything else video; returns the new item's uri.
     */
    private Uri add(String name, boolean trashed) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", name.endsWith("jpg") ? "image/jpeg" : "video/mp4");
        values.put("is_trashed", trashed);
        return store.insert(Uri.parse(MEDIA + (name.endsWith("jpg") ? "images" : "video") + "/media"), values);
    }

    /** Moves (or copies) img and the videos to the new directory dest. */
    private static Map<String, Object> args(String dest, boolean move, Uri img, Long... videos) {
        // Copied into a HashMap because Map.of can't take the optional dest; a null dest leaves
        // the key out, which the host answers with "dest is empty".
        Map<String, Object> args = new HashMap<>(Map.of("images", List.of(ContentUris.parseId(img)), "videos", List.of(videos), "move", move, "newDir", true));
        if (dest != null) args.put("dest", dest);
        return args;
    }

    /** Path and name of each item, trashed or not. */
    private Map<Uri, String> rows() {
        Bundle all = new Bundle();
        // MATCH_INCLUDE makes the query return trashed rows too, which the test needs for the
        // trash cases.
        all.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE);
        Map<Uri, String> rows = new HashMap<>();
        // The third column joins relative_path and _display_name in SQL, e.g. "Pictures/" and
        // "a.jpg" give "Pictures/a.jpg"; media_type 1 maps the row back to an images uri, any
        // other value to video.
        try (Cursor c = store.query(Uri.parse(MEDIA + "file"), new String[]{"_id", "media_type", "relative_path || _display_name"}, all, null)) {
            while (c.moveToNext()) rows.put(Uri.parse(MEDIA + (c.getInt(1) == 1 ? "images" : "video") + "/media/" + c.getLong(0)), c.getString(2));
        }
        return rows;
    }

    private boolean persisted(Uri uri) {
        // True when the resolver holds a persisted permission for exactly this uri.
        return activity.getContentResolver().getPersistedUriPermissions().stream().anyMatch(p -> p.getUri().equals(uri));
    }

    private void manageMedia(int mode) {
        // Sets the manage_media app op for this app's uid and package through the AppOpsManager
        // shadow.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode("android:manage_media",
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    /** Waits for the next system dialog; gives its intent. */
    private Intent dialog() throws InterruptedException {
        var shadow = shadowOf(activity);
        // Ready when an activity is queued for result, or when the last intent-sender request is
        // no longer the one already seen.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null || shadow.getLastIntentSenderRequest() != seen);
        // Taken rather than peeked, so the next dialog call waits for a newer launch.
        var started = shadow.getNextStartedActivityForResult();
        seen = shadow.getLastIntentSenderRequest();
        // A started activity wins over an intent-sender request; the request code comes from
        // whichever one was used.
        requestCode = started != null ? started.requestCode : seen.requestCode;
        // For an intent sender, the intent is the one saved in the pending intent behind the
        // RoboIntentSender.
        return started != null ? started.intent : shadowOf(((RoboIntentSender) seen.intentSender).getPendingIntent()).getSavedIntent();
    }

    private void answer(int resultCode, Intent data) {
        // Delivers the result to the activity as if the dialog had closed.
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
    }

    private Reply call(String method, Object args) {
        Reply reply = new Reply();
        // Sent from the Dart end of the engine's executor, so the host handler answers as if Dart
        // had called it.
        new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartEnd(), MediaPlugin.MEDIA_CHANNEL)
                .invokeMethod(method, args, reply);
        return reply;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s, before the
        // final assertion fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Method-channel result holder: an error keeps only its code, and every path sets done so get
     * stops waiting.
     */
    private static final class Reply implements MethodChannel.Result {
        boolean done;
        Object value, error;

        Reply get() throws InterruptedException {
            waitFor(() -> done);
            return this;
        }

        public void success(Object result) { done = true; value = result; }
        public void error(String code, String message, Object details) { done = true; error = code; }
        public void notImplemented() { done = true; error = "notImplemented"; }
    }
}
