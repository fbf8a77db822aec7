/*
 * Seeds one picture row into the media store, starts the chosen activity and plays the Dart side
 * of its Flutter engine. It prints every platform message that reaches that side and the reply to
 * one FilesService.query it sends itself. The main looper is drained before teardown so the queued
 * work and reply run, and drained again after destroy so cleanup runs before the last line prints.
 */
package com.github.thebiglettuce.azari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import app.messages.codec.FilesCursorType;
import app.messages.codec.FilesSortingMode;
import app.messages.codec.GalleryCodec;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.List;
import mediastore.MediaStoreProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the app under Robolectric, its host here. App starts, then the activity that
 * -Dlaunch names (main, pickfile or quickview) on the Flutter stand-in, with one picture in the
 * media-store stand-in; this class plays the Dart end and prints what it receives. Not a test: run it with `mvn -q test -Dtest=Launcher [-Dlaunch=...]`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        // The provider is registered under the "media" authority before the insert so that the
        // resolver can route the MediaStore URI to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "sample.png");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.getContentUri("external"), row);
        System.out.println("App started: " + RuntimeEnvironment.getApplication().getClass().getName());
        String which = System.getProperty("launch", "main");
        // Any value other than "pickfile" or "quickview", including the default "main", starts
        // MainActivity.
        Class<? extends Activity> activityClass = which.equals("pickfile") ? PickFileActivity.class
                : which.equals("quickview") ? QuickViewActivity.class : MainActivity.class;
        // setup() takes the activity through creation up to resume, so its engine and entrypoint
        // exist when they are read below.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
        // This cast holds only if each of the three activities extends FlutterFragmentActivity.
        FlutterFragmentActivity activity = (FlutterFragmentActivity) controller.get();
        DartExecutor executor = activity.getFlutterEngine().getDartExecutor();
        System.out.println(activityClass.getSimpleName() + " started on the engine running Dart entrypoint \""
                + executor.getExecutedEntrypoint().dartEntrypointFunctionName + "\"");
        DartExecutor.DartEnd dart = executor.getDartEnd();
        // The observer is added before the query is sent and before the looper is drained, so
        // messages posted in the meantime are printed too.
        dart.addObserver((channel, message) ->
                System.out.println("Dart end receives on " + channel + ": " + GalleryCodec.INSTANCE.decodeMessage(message)));
        // Pigeon channels take their arguments as one list in parameter order, encoded with the
        // same GalleryCodec that the observer decodes with.
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.azari.FilesService.query", GalleryCodec.INSTANCE)
                .send(Arrays.asList(List.of(), FilesCursorType.NORMAL, FilesSortingMode.DATE, 0L),
                        reply -> System.out.println("Dart end receives the reply of FilesService.query: " + reply));
        // The reply callback and the platform's posted work run only when the queued main-looper
        // tasks are executed here.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // This second drain runs the work that the teardown queued.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activityClass.getSimpleName() + " destroyed");
    }
}
