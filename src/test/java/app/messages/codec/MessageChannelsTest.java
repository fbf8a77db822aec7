/*
 * Exercises the host message APIs from the Dart end of the activity's engine, encoded with
 * GalleryCodec, and the reverse path where a host sink calls Dart and gets Dart's reply. send
 * posts one message and spins the main looper until a reply arrives; value unwraps the one-element
 * list that a success reply is. Helpers insert media through the content resolver into the fake
 * provider, collect DirectoryFile names and list active notification ids. The tests cover
 * notification posting and cancelling with a group summary, file queries and deletion, the storage
 * generation value, and how Dart's answers become value or error lists.
 */
package app.messages.codec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import com.github.thebiglettuce.azari.MainActivity;
import com.github.thebiglettuce.azari.R;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import mediastore.MediaStoreProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host APIs answer the Dart end through GalleryCodec, and Dart's replies reach their callers. */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelsTest {
    /**
     * Prefix of every host API channel; the method argument is appended as "Service.method".
     */
    private static final String API = "dev.flutter.pigeon.azari.";
    private MainActivity activity;
    private DartExecutor executor;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Grants POST_NOTIFICATIONS before the activity starts, so posting isn't refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        executor = activity.getFlutterEngine().getDartExecutor();
        manager = activity.getSystemService(NotificationManager.class);
    }

    /** Sends [message] from the Dart end to [method] and waits for the decoded reply. */
    private Object send(String method, Object message) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(executor.getDartEnd(), API + method, GalleryCodec.INSTANCE)
                .send(message, replies::add);
        // Up to 500 rounds of idling the main looper, about 5 s; it sleeps only while no reply has
        // come.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (replies.isEmpty()) Thread.sleep(10);
        }
        // Exactly one reply must arrive; the method name is the failure message.
        assertEquals(method, 1, replies.size());
        return replies.get(0);
    }

    private Object value(String method, Object message) throws InterruptedException {
        // A success reply is a list holding the value alone; on failure the message shows the
        // whole list, e.g. an error's code and message.
        List<?> reply = (List<?>) send(method, message);
        assertEquals(reply.toString(), 1, reply.size());
        return reply.get(0);
    }

    private Uri insert(String name, String relativePath, boolean trashed) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // IS_TRASHED is only set for trashed items; otherwise the provider's default applies.
        if (trashed) values.put(MediaStore.MediaColumns.IS_TRASHED, 1);
        return activity.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), values);
    }

    private static List<String> names(Object files) {
        List<String> names = new ArrayList<>();
        for (Object file : (List<?>) files) names.add(((DirectoryFile) file).name);
        return names;
    }

    private TreeSet<Integer> active() {
        TreeSet<Integer> ids = new TreeSet<>();
        for (StatusBarNotification n : manager.getActiveNotifications()) ids.add(n.getId());
        return ids;
    }

    /**
     * Message for NotificationService.post: a channel payload and a notification with the given
     * id, title "Copying" and group; the 3 comes back as the progress extra.
     */
    private List<Object> post(long id, NotificationGroup group) {
        return Arrays.asList(new NotificationChannelPayload("progress", "Progress", "Jobs"),
                new NotificationPayload(id, "Copying", null, group, 10L, 3L, false));
    }

    @Test
    public void notificationsArePostedWithTheirSummaryAndCancelled() throws Exception {
        assertNull(value("NotificationService.post", post(7, NotificationGroup.MISC)));
        assertNull(value("NotificationService.post", post(8, NotificationGroup.MISC)));
        // Besides 7 and 8, a group summary with id -1 is shown.
        assertEquals(new TreeSet<>(Arrays.asList(-1, 7, 8)), active());
        // The canceller tracks the two posted ids but not the summary.
        assertEquals(new TreeSet<>(Arrays.asList(7, 8)), activity.notificationCanceller.ids.keySet());
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("misc", shown.getGroup());
        assertEquals(3, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((shadowOf(manager).getNotification(-1).flags & Notification.FLAG_GROUP_SUMMARY) != 0);

        assertNull(value("NotificationService.cancel", List.of(7L)));
        // Cancelling 7 keeps the summary while 8 is still in the group.
        assertEquals(new TreeSet<>(Arrays.asList(-1, 8)), active());
        assertNull(value("NotificationService.cancel", List.of(8L)));
        // Cancelling the last one also removes the summary.
        assertTrue(active().isEmpty());
        assertTrue(activity.notificationCanceller.ids.isEmpty());
    }

    @Test
    public void cancellingANotificationOfAnUnknownGroupThrows() throws Exception {
        // Posted straight to the manager under the group "other", which the handler does not know.
        manager.notify(9, new Notification.Builder(activity, "progress")
                .setSmallIcon(R.drawable.ic_notification).setGroup("other").build());
        NotificationHandler handler = new NotificationHandler(new NotificationService(activity, activity.notificationCanceller), 1);
        // Called directly, the handler throws for the unknown group.
        Exception thrown = assertThrows(Exception.class, () -> handler.onMessage(List.of(9L), reply -> {}));
        assertEquals("unknown group id: other", thrown.getMessage());
        // Through the channel the throw reaches no reply: the Dart end hears null, nothing is cancelled.
        assertNull(send("NotificationService.cancel", List.of(9L)));
        // Notification 9 is still shown.
        assertEquals(Arrays.asList(9), new ArrayList<>(active()));
    }

    @Test
    public void filesAreQueriedFoundFetchedLoadedAndDeleted() throws Exception {
        // b goes in before a, so a name-ordered answer can't come from insertion order.
        insert("b.png", "Pictures/", false);
        insert("a.png", "Pictures/", false);
        Uri other = insert("c.png", "DCIM/", false);
        insert("t.png", "Pictures/", true);
        // Query arguments are bucket ids (empty for all), cursor type, sort mode and a number;
        // NORMAL leaves out the trashed t.png.
        List<?> all = (List<?>) value("FilesService.query", Arrays.asList(List.of(), FilesCursorType.NORMAL, FilesSortingMode.NAME, 0L));
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), names(all));
        DirectoryFile a = (DirectoryFile) all.get(0);
        // Limited to a's bucket, only the two Pictures files come back, and with the last argument
        // 1 instead of 0 the NAME order is b, a.
        assertEquals(Arrays.asList("b.png", "a.png"), names(value("FilesService.query",
                Arrays.asList(List.of(a.bucketId), FilesCursorType.NORMAL, FilesSortingMode.NAME, 1L))));
        // The TRASHED cursor returns only the trashed file.
        assertEquals(List.of("t.png"), names(value("FilesService.query",
                Arrays.asList(List.of(), FilesCursorType.TRASHED, FilesSortingMode.DATE, 0L))));
        // Searching for "c" finds only c.png.
        assertEquals(List.of("c.png"), names(value("FilesService.find", Arrays.asList("c", FilesSortingMode.NAME, 0L))));
        assertEquals(List.of("a.png"), names(value("FilesService.fetch", List.of(List.of(a.id)))));
        // Loading by path gives a DirectoryFile equal to the one the query returned; an unknown
        // path gives null.
        assertEquals(a, value("FilesService.load", List.of(a.path)));
        assertNull(value("FilesService.load", List.of("/nowhere.png")));

        // Deletion removes the file on disk and its row, so later queries no longer list it.
        assertNull(value("FilesService.delete", List.of(a.path)));
        assertFalse(new File(a.path).exists());
        assertEquals(Arrays.asList("b.png", "c.png"), names(value("FilesService.query",
                Arrays.asList(List.of(), FilesCursorType.NORMAL, FilesSortingMode.NAME, 0L))));
        // The list job reads the files behind content uris; unknown ones are left out.
        assertEquals(List.of("c.png"), names(value("Request.list",
                List.of(List.of(other.toString(), MediaStore.Images.Media.getContentUri("external") + "/999")))));
    }

    @Test
    public void storageValueIsTheMediaStoreGeneration() throws Exception {
        long before = (Long) value("Request.queryValue", null);
        insert("a.png", "Pictures/", false);
        // Any insert must raise the generation above the earlier reading.
        assertTrue((Long) value("Request.queryValue", null) > before);
    }

    @Test
    public void dartRepliesReachTheCallerAsValuesOrErrors() {
        // Channel the sink's position events go to.
        String channel = API + "GalleryVideoEvents.positionEvent";
        // Each result the caller gets is turned into its reply list: [value], or [code, message, details].
        List<Object> results = new ArrayList<>();
        VideoEventSink sink = new VideoEventSink(executor, "");
        Object[] answer = {null};
        // The Dart-side handler answers each event with whatever answer[0] holds, so one handler
        // serves all three cases.
        new BasicMessageChannel<>(executor.getDartEnd(), channel, GalleryCodec.INSTANCE).setMessageHandler((message, reply) -> reply.reply(answer[0]));
        // Three answers: a one-element list, a code-message-details list and a value that is not a
        // list.
        for (Object a : Arrays.<Object>asList(List.of(1), Arrays.asList("bad", "went wrong", null), "not a list")) {
            answer[0] = a;
            sink.positionEvent(5, new ReplyContext(results::add, 0));
            // Idling delivers the event to Dart and its answer back to the ReplyContext.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, results.size());
        // The one-element answer reaches the caller as a list holding only null, not the 1 Dart
        // sent.
        assertEquals(Arrays.asList((Object) null), results.get(0));
        List<?> error = (List<?>) results.get(1);
        assertEquals("bad", error.get(0));
        assertEquals("went wrong", error.get(1));
        List<?> channelError = (List<?>) results.get(2);
        // An answer that is not a list turns into a "channel-error" whose message names the
        // channel.
        assertEquals("channel-error", channelError.get(0));
        assertTrue(((String) channelError.get(1)).contains(channel));
    }
}
