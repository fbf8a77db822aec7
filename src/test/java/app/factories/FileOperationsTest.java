/*
 * Robolectric tests that drive PickFileActivity's media-store flows the way the Dart side would.
 * Each flow test sends a method call over the MediaPlugin channel and answers the
 * activity-for-result request with OK or CANCELED. It then checks the reply list, the media rows
 * and how many change messages reached TrashRepository.CHANGED_CHANNEL. setUp registers the media
 * content provider before building the activity and inserts three three-byte files. The helpers
 * idle the main looper and poll, since replies and row changes can land after the call returns.
 * Most tests end by checking that the flow's mutex in the trash repository is unlocked.
 */
package app.factories;

import static android.app.Activity.*;
import static android.app.AppOpsManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.provider.MediaStore;
import androidx.activity.result.IntentSenderRequest;
import app.media.TrashRepository;
import com.github.thebiglettuce.azari.PickFileActivity;
import io.flutter.plugin.common.MethodChannel;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import mediastore.MediaStoreProvider;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** PickFileActivity's file flows: the Dart end's call, the user's answer, the reply. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * A reply list holding one null, the shape of a success(null) reply; Collections.singletonList
     * is used because List.of rejects null elements.
     */
    static final List<Object> NULL = Collections.singletonList(null);
    Uri files = MediaStore.Files.getContentUri("external");
    MediaStoreProvider store;
    PickFileActivity act;
    ContentResolver cr;
    TrashRepository repo;
    int changes;
    Uri img, vid;

    @Before
    public void setUp() throws Exception {
        // Registered before the activity is built, so content calls to authority "media" reach
        // this provider from the first query on.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        act = Robolectric.buildActivity(PickFileActivity.class).setup().get();
        repo = act.trashRepository;
        cr = act.getContentResolver();
        // Every message sent to the Dart end passes this observer; only those on the change
        // channel add 1 to changes.
        act.getFlutterEngine().getDartExecutor().getDartEnd().addObserver((ch, m) -> changes += ch.equals(TrashRepository.CHANGED_CHANNEL) ? 1 : 0);
        img = add("a.jpg", "image/jpeg");
        vid = add("b.mp4", "video/mp4");
        // A third row that no test refers to by uri; it still shows up in rows() as
        // "Pictures/c.png:3".
        add("c.png", "image/png");
    }

    Uri add(String name, String mime) throws Exception {
        var v = new ContentValues();
        v.put("_display_name", name);
        v.put("mime_type", mime);
        Uri uri = cr.insert(files, v);
        // Three bytes, which is the size the tests expect after the ':' in rows().
        try (var out = cr.openOutputStream(uri)) { out.write(new byte[]{1, 2, 3}); }
        idle();
        return uri;
    }

    /**
     * One string per row in _id order: relative path, then display name, then ':' and size, for
     * example "Pictures/a.jpg:3".
     */
    List<String> rows() {
        List<String> out = new ArrayList<>();
        try (var c = cr.query(files, new String[]{"relative_path", "_display_name", "_size"}, null, null, "_id")) {
            while (c.moveToNext()) out.add(c.getString(0) + c.getString(1) + ":" + c.getLong(2));
        }
        return out;
    }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    void waitFor(Object expected, Supplier<Object> actual) {
        // Up to 1000 rounds of a 10 ms park followed by an idle of the main looper, about ten
        // seconds in all; the final assert then fails showing the last actual value.
        for (int i = 0; i < 1000 && !expected.equals(actual.get()); i++, idle()) LockSupport.parkNanos(10_000_000);
        assertEquals(expected, actual.get());
    }

    /** The Dart end's call; the list gets its reply. */
    List<Object> call(String method, Object args) {
        List<Object> reply = new ArrayList<>();
        var dart = act.getFlutterEngine().getDartExecutor().getDartEnd();
        // Success appends the result and error appends "error:" plus the code; notImplemented
        // appends nothing, so the list stays empty.
        new MethodChannel(dart, "dev.flutter.pigeon.azari.MediaPlugin").invokeMethod(method, args, new MethodChannel.Result() {
            public void success(Object r) { reply.add(r); }
            public void error(String c, String m, Object d) { reply.add("error:" + c); }
            public void notImplemented() {}
        });
        // One idle runs what the call queued; replies that come later still land in the returned
        // list, which is why the tests poll it with waitFor.
        idle();
        return reply;
    }

    Intent answer(int code, Intent data) {
        var s = shadowOf(act);
        // Polls until the activity has started something for a result.
        waitFor(true, () -> s.peekNextStartedActivityForResult() != null);
        var dialog = s.getNextStartedActivityForResult();
        // Takes that request off the queue and hands the activity the chosen result code and data,
        // as the dialog would.
        s.receiveResult(dialog.intent, code, data);
        idle();
        // Returned so tests can check what the activity started, such as its flags or data.
        return dialog.intent;
    }

    @Test
    public void copyAfterWriteGrantAndCancelledCopy() {
        // The ids of a.jpg and b.mp4 go to a new "Album" directory; with move false the originals
        // stay.
        var args = Map.of("dest", "Album", "images", List.of(ContentUris.parseId(img)),
                "videos", List.of(ContentUris.parseId(vid)), "move", false, "newDir", true);
        var reply = call("requestMoveWrite", args);
        answer(RESULT_OK, null);
        waitFor(NULL, () -> reply);
        // The three rows from setUp come first, then the copies under Pictures/Album and
        // Movies/Album.
        assertEquals(List.of("Pictures/a.jpg:3", "Movies/b.mp4:3", "Pictures/c.png:3", "Pictures/Album/a.jpg:3", "Movies/Album/b.mp4:3"), rows());
        waitFor(1, () -> changes);

        var again = call("requestMoveWrite", args);
        answer(RESULT_CANCELED, null);
        // A cancelled grant replies with an error whose code is the ActivityResult's string form,
        // and no row is added.
        assertEquals(List.of("error:ActivityResult{resultCode=RESULT_CANCELED, data=null}"), again);
        assertEquals(5, rows().size());
        assertFalse(repo.copyMutex.isLocked());
    }

    @Test
    public void moveAfterCancelledMoveWriteGrantAndFailedMove() {
        String dir = Environment.getExternalStorageDirectory() + "/Pictures/Moved";
        // The destination is an absolute path under external storage; rows() later shows it as the
        // relative path "Pictures/Moved/".
        var args = Map.of("dest", dir, "uris", List.of(img.toString()));
        var cancelled = call("requestRenameWrite", args);
        answer(RESULT_CANCELED, null);
        // A cancelled write grant replies false and leaves a.jpg where it was.
        assertEquals(List.of(false), cancelled);
        assertEquals("Pictures/a.jpg:3", rows().get(0));

        var moved = call("requestRenameWrite", args);
        answer(RESULT_OK, null);
        waitFor(List.of(true), () -> moved);
        assertEquals("Pictures/Moved/a.jpg:3", rows().get(0));

        // Appending "0" to img's uri changes its id, so it no longer names a.jpg's row, and the
        // move replies false.
        var failed = call("requestRenameWrite", Map.of("dest", dir, "uris", List.of(img + "0")));
        answer(RESULT_OK, null);
        waitFor(List.of(false), () -> failed);
        waitFor(false, () -> repo.moveMutex.isLocked());
    }

    @Test
    public void renameAfterCancelledRenameAndWriteGrant() {
        var args = Map.of("uri", vid.toString(), "newName", "clip.mp4", "notify", true);
        call("renameMediaFile", args);
        answer(RESULT_CANCELED, null);
        assertEquals("Movies/b.mp4:3", rows().get(1));

        // The reply is null even before the dialog is answered, and the new name shows up after
        // RESULT_OK.
        assertEquals(NULL, call("renameMediaFile", args));
        answer(RESULT_OK, null);
        waitFor("Movies/clip.mp4:3", () -> rows().get(1));
        waitFor(1, () -> changes);
        waitFor(false, () -> repo.renameMutex.isLocked());
    }

    @Test
    public void directoryPicksAnswerThePickedTreeOrNull() {
        Uri tree = Uri.parse("content://docs/tree/primary%3ADCIM");
        var toggled = call("setTrashEnabled", true);
        // setTrashEnabled(true) starts a directory pick; the started intent carries flags 3, and
        // the reply is the picked tree's uri string.
        assertEquals(3, answer(RESULT_OK, new Intent().setData(tree)).getFlags());
        assertEquals(List.of(tree.toString()), toggled);

        var cancelled = call("requestStoragePermission", "primary");
        answer(RESULT_CANCELED, null);
        // A cancelled storage pick replies null and leaves pickMutex unlocked.
        assertEquals(NULL, cancelled);
        assertFalse(repo.pickMutex.isLocked());
    }

    void mode(int mode) {
        // Sets the MANAGE_MEDIA app-op for this app's uid and package in the shadow AppOpsManager.
        shadowOf(act.getSystemService(AppOpsManager.class)).setMode(OPSTR_MANAGE_MEDIA, Process.myUid(), act.getPackageName(), mode);
    }

    @Test
    public void manageMediaAnswersWhatTheUserChoseInSettings() {
        mode(MODE_ERRORED);
        var granted = call("requestManageMediaPermission", null);
        // The op is errored when the call is made and allowed before the settings screen returns,
        // so the reply is true even though the result code is CANCELED.
        mode(MODE_ALLOWED);
        // The settings request's data is the app's package uri, "package:" plus the package name.
        assertEquals("package:" + act.getPackageName(), answer(RESULT_CANCELED, null).getDataString());
        assertEquals(List.of(true), granted);
        assertFalse(repo.manageMediaMutex.isLocked());
    }

    @Test
    public void deleteRequestRefreshesOnlyWhenApproved() {
        var trashed = new ContentValues();
        trashed.put("is_trashed", 1);
        // Marks a.jpg as trashed, so emptyTrash has a trashed row to act on.
        cr.update(img, trashed, null, null);
        call("emptyTrash", null);
        answer(RESULT_CANCELED, null);
        // A declined delete request sends no change message.
        assertEquals(0, changes);

        call("emptyTrash", null);
        // store.approve is handed the started request and is expected to return 1; changes reaches
        // 1 only after that.
        assertEquals(1, store.approve(answer(RESULT_OK, null)));
        assertEquals(1, changes);
    }

    /** The branches that the flows above do not reach. */
    @Test
    public void contractsBuildIntentsAndParseResults() {
        String[] perms = {"p.A", "p.B"};
        // MultiContract(0) puts the given strings into its intent's EXTRA_MIME_TYPES.
        assertArrayEquals(perms, new MultiContract(0).createIntent(act, perms).getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // MultiContract(1) builds its intent from a Pair whose second value is null and sets flags
        // 195.
        assertEquals(195, new MultiContract(1).createIntent(act, new kotlin.Pair<>(false, null)).getFlags());

        var p = new MultiContract(3);
        String key = "androidx.activity.result.contract.extra.";
        // The grant results use PackageManager's values, 0 for granted and -1 for denied, so
        // perms[0] parses to true and perms[1] to false.
        var asked = p.createIntent(act, perms).putExtra(key + "PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        // MultiContract(4) hands back the very intent it is given.
        assertSame(asked, new MultiContract(4).createIntent(act, asked));
        assertEquals(Map.of(perms[0], true, perms[1], false), p.parseResult(RESULT_OK, asked));
        // A non-OK result code parses to an empty map.
        assertEquals(Map.of(), p.parseResult(RESULT_CANCELED, asked));
        assertEquals(Map.of(), p.getSynchronousResult(act, new String[0]).getValue());
        // An empty request resolves at once to an empty map; with permissions not yet granted
        // there is no synchronous result, so null comes back.
        assertNull(p.getSynchronousResult(act, perms));
        shadowOf(act.getApplication()).grantPermissions(perms);
        // Once both permissions are granted, the result is synchronous and maps each of them to
        // true.
        assertEquals(Map.of(perms[0], true, perms[1], true), p.getSynchronousResult(act, perms).getValue());

        var options = new Bundle();
        var opts = key + "ACTIVITY_OPTIONS_BUNDLE";
        // The fill-in intent holds an options Bundle plus a boolean under the fragment library's
        // key.
        var fillIn = new Intent().putExtra(opts, options).putExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", true);
        var sender = MediaStore.createWriteRequest(cr, List.of(img)).getIntentSender();
        var outer = new MultiContract(6).createIntent(act, new IntentSenderRequest(sender, fillIn, 1, 2));
        // The outer intent carries that same Bundle instance, lifted out of the fill-in intent.
        assertSame(options, outer.getBundleExtra(opts));
        var rebuilt = outer.getParcelableExtra(key + "INTENT_SENDER_REQUEST", IntentSenderRequest.class);
        // The request rebuilt from the outer intent has no fill-in intent left.
        assertNull(rebuilt.getFillInIntent());
    }
}
