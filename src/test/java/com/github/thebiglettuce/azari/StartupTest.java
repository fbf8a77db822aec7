/*
 * Checks the app's startup wiring. It covers AppInitializer running each initializer once with its
 * dependencies first and rejecting cycles, each activity's Dart entrypoint, and providers
 * returning shared objects. It also checks that posted notifications are cancelled and network
 * status stops flowing once an activity is destroyed. The tests act as the Dart end by opening
 * BasicMessageChannels on the engine's DartEnd with GalleryCodec, and call idle() so the queued
 * main-looper work runs. The static created list and the image-loader singleton are shared between
 * tests and are reset after each one.
 */
package com.github.thebiglettuce.azari;

import static org.junit.Assert.*;
import static android.net.NetworkCapabilities.*;
import static org.robolectric.Shadows.shadowOf;

import activity.FileCopier;
import android.Manifest;
import android.app.*;
import android.content.Context;
import android.net.*;
import android.os.*;
import android.service.notification.StatusBarNotification;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.startup.*;
import app.factories.*;
import app.messages.codec.*;
import app.startup.AppInitializer;
import coil3.SingletonImageLoader;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Prefix of the Pigeon channel names; the service and method name are appended to it.
     */
    static final String PIGEON = "dev.flutter.pigeon.azari.";
    /**
     * Static because the initializers are built from their classes, so they cannot be given an
     * instance to record into; tearDown clears it.
     */
    static final List<String> created = new ArrayList<>();

    /**
     * Each create call appends the class's simple name, so the tests can assert both the order and
     * the number of runs; dependencies returns the classes passed to the constructor.
     */
    abstract static class Recorded implements Initializer<String> {
        final List deps;
        Recorded(Class<?>... deps) { this.deps = List.of(deps); }
        public String create(Context c) { created.add(getClass().getSimpleName()); return getClass().getSimpleName(); }
        public List dependencies() { return deps; }
    }
    /**
     * First has no dependencies, and Second depends on First.
     */
    public static class First extends Recorded { public First() { super(); } }
    public static class Second extends Recorded { public Second() { super(First.class); } }
    /**
     * CycleA and CycleB depend on each other, which provokes the cycle check.
     */
    public static class CycleA extends Recorded { public CycleA() { super(CycleB.class); } }
    public static class CycleB extends Recorded { public CycleB() { super(CycleA.class); } }

    /**
     * Resetting both keeps one test's image loader and recorded names out of the next test.
     */
    @After
    public void tearDown() { SingletonImageLoader.reset(); created.clear(); }

    private static Application app() { return RuntimeEnvironment.getApplication(); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Each class name is a key with the value "androidx.startup", the marker discoverInitializers
     * picks up; entries with other values are skipped.
     */
    private static Bundle startupMetaData(Class<?>... classes) {
        Bundle bundle = new Bundle();
        for (Class<?> cls : classes) bundle.putString(cls.getName(), "androidx.startup");
        return bundle;
    }

    @Test
    public void appStartsAndRunsTheManifestInitializers() {
        // The app-wide instance has already run the manifest's initializers, which shows as
        // ProfileInstallerInitializer's presence.
        assertTrue(AppInitializer.getInstance(app()).initializedComponents.containsKey(ProfileInstallerInitializer.class));
        assertSame(((App) app()).getDependencies(), ((App) app()).getDependencies());
    }

    @Test
    public void initializersRunOnceDependenciesFirstAndCyclesFail() {
        // A fresh instance, so the singleton's earlier runs do not count here.
        AppInitializer initializer = new AppInitializer(app());
        // Second is listed before First, yet First must be created first because dependencies run
        // before dependents.
        Bundle metaData = startupMetaData(Second.class, First.class);
        // CycleA has a value other than the marker, so it is ignored and the cycle is not reached
        // in this discovery.
        metaData.putString(CycleA.class.getName(), "other");
        initializer.discoverInitializers(metaData);
        assertEquals(List.of("First", "Second"), created);
        // A repeat request returns the stored result "Second" without calling create again, as the
        // unchanged list confirms.
        assertEquals("Second", initializer.initializeComponent(Second.class, new HashSet<>()));
        assertEquals(List.of("First", "Second"), created);

        AppInitializer cyclic = new AppInitializer(app());
        // The cycle error can be wrapped, so the loop below unwraps to the root cause before its
        // message is checked.
        Throwable e = assertThrows(StartupException.class, () -> cyclic.discoverInitializers(startupMetaData(CycleA.class)));
        while (e.getCause() != null) e = e.getCause();
        assertTrue(e.getMessage().endsWith("Cycle detected."));
    }

    /**
     * This order pairs with the entrypoint names expected below: main, mainPickfile,
     * mainQuickView.
     */
    static final List<Class<? extends FileCopier>> ACTIVITIES = List.of(MainActivity.class, PickFileActivity.class, QuickViewActivity.class);

    @Test
    public void eachActivityStartsOnItsOwnEntrypoint() {
        for (int i = 0; i < 3; i++) {
            FileCopier activity = Robolectric.buildActivity(ACTIVITIES.get(i)).setup().get();
            var entrypoint = activity.getFlutterEngine().getDartExecutor().getExecutedEntrypoint();
            assertEquals(List.of("main", "mainPickfile", "mainQuickView").get(i), entrypoint.dartEntrypointFunctionName);
        }
    }

    @Test
    public void providersHandOutTheSameLazyObjects() {
        Object loader = ((App) app()).getDependencies();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The int selects which object the provider returns; the assertions tie 1 to the thumbnail
        // hasher and 4 to the app's dependencies.
        Object hasher = new MainActivityProvider(main, 1).invoke();
        assertSame(hasher, new MainActivityProvider(main, 1).invoke());
        assertSame(hasher, main.launchers.thumbnailHasherProvider.invoke());
        assertSame(main.trashRepository, main.launchers.trashRepositoryProvider.invoke());
        assertSame(main.getFlutterEngine(), main.engineHost().getHost());
        assertSame(loader, new MainActivityProvider(main, 4).invoke());

        PickFileActivity pick = Robolectric.buildActivity(PickFileActivity.class).setup().get();
        // Kinds 5 and 9 must return the same object, and kind 3 returns the app's dependencies.
        assertSame(new PickFileProvider(pick, 5).invoke(), new PickFileProvider(pick, 9).invoke());
        assertSame(pick.launchers.thumbnailHasherProvider.invoke(), pick.thumbnailHasherProvider.get());
        assertSame(loader, new PickFileProvider(pick, 3).invoke());

        QuickViewActivity quick = Robolectric.buildActivity(QuickViewActivity.class).setup().get();
        // Kinds 5 and -1 must return the same object, and kind 1 returns the app's dependencies.
        assertSame(new QuickViewProvider(quick, 5).invoke(), new QuickViewProvider(quick, -1).invoke());
        assertSame(quick.launchers.thumbnailHasherProvider.invoke(), quick.thumbnailHasherProvider.get());
        assertSame(loader, new QuickViewProvider(quick, 1).invoke());
    }

    /**
     * Grants POST_NOTIFICATIONS before the manager is used, so the posts below are not refused for
     * lack of that permission.
     */
    private static NotificationManager grantedManager() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return app().getSystemService(NotificationManager.class);
    }

    /**
     * Collected into a set so that the assertions ignore posting order.
     */
    private static Set<Integer> activeIds(NotificationManager manager) {
        Set<Integer> ids = new HashSet<>();
        for (StatusBarNotification n : manager.getActiveNotifications()) ids.add(n.getId());
        return ids;
    }

    /**
     * Sends NotificationService.post as Dart would: a channel payload followed by a notification
     * with the given id in group MISC. The idle() call runs the platform handler.
     */
    private static void postFromDart(FileCopier activity, long id) {
        var dart = activity.getFlutterEngine().getDartExecutor().getDartEnd();
        new BasicMessageChannel<>(dart, PIGEON + "NotificationService.post", GalleryCodec.INSTANCE)
                .send(List.of(new NotificationChannelPayload("progress", "Progress", "copies"),
                        new NotificationPayload(id, "Copying", null, NotificationGroup.MISC, 10L, 3L, false)));
        idle();
    }

    @Test
    public void destroyUnregistersLaunchersAndCancelsPostedNotifications() {
        NotificationManager manager = grantedManager();
        for (Class<? extends FileCopier> cls : ACTIVITIES) {
            var controller = Robolectric.buildActivity(cls).setup();
            FileCopier activity = controller.get();
            postFromDart(activity, 7);
            // Besides 7, id -1 is active; the next test shows it stays while another notification
            // of the same group is still shown.
            assertEquals(Set.of(7, -1), activeIds(manager));
            // The full lifecycle runs down to destroy, and idle() then runs the queued cleanup.
            controller.pause().stop().destroy();
            idle();
            // The message names the activity class, so a failure shows which of the three left
            // notifications behind.
            assertEquals(cls.getSimpleName(), Set.of(), activeIds(manager));
            // Launching an unregistered launcher throws IllegalStateException, which proves
            // destroy unregistered both launchers.
            assertThrows(IllegalStateException.class, () -> activity.launchers.pickMediaLauncher.launch(null));
            assertThrows(IllegalStateException.class, () -> activity.launchers.openDocumentLauncher.launch(null));
        }
    }

    @Test
    public void untrackedNotificationKeepsItsGroupSummary() {
        NotificationManager manager = grantedManager();
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        postFromDart(controller.get(), 7);
        // Id 99 is posted straight to the manager in group "misc", not through Dart. Destroy
        // cancels only 7, and -1 stays because 99 is still in the group.
        manager.notify(99, new Notification.Builder(controller.get(), "progress")
                .setSmallIcon(R.drawable.ic_notification).setGroup("misc").build());
        controller.pause().stop().destroy();
        idle();
        assertEquals(Set.of(99, -1), activeIds(manager));
    }

    /**
     * A capabilities object with exactly the given flags and no others.
     */
    private static NetworkCapabilities capabilities(int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int c : capabilities) shadowOf(caps).addCapability(c);
        return caps;
    }

    @Test
    public void networkChangesReachTheDartEndUntilDestroy() {
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        var dart = controller.get().getFlutterEngine().getDartExecutor().getDartEnd();
        List<Object> statuses = new ArrayList<>();
        // The handler records each message and replies with an empty list so that every send
        // completes.
        new BasicMessageChannel<>(dart, PIGEON + "PlatformGalleryApi.notifyNetworkStatus", GalleryCodec.INSTANCE)
                .setMessageHandler((message, reply) -> { statuses.add(message); reply.reply(List.of()); });
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);

        // Internet plus validated is reported as true, and internet alone as false.
        NetworkCapabilities validated = capabilities(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        idle();
        // Internet without validation does not count as connected.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities(NET_CAPABILITY_INTERNET));
        idle();
        // Each status arrives as a one-element list, in the order of the changes.
        assertEquals(List.of(List.of(true), List.of(false)), statuses);

        controller.pause().stop().destroy();
        // After destroy, a further change must not produce a message, so the count stays at 2.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        idle();
        assertEquals(2, statuses.size());
    }
}
