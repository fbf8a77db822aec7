/*
 * Robolectric tests, run with native graphics, of the Coil loader's EXIF handling, MapViewModel's
 * scale and size animations, FlowMerger and DispatchTask. Suspend functions are called from Java
 * with a hand-made Continuation through await. When the call suspends, await falls back to
 * idleUntil, which advances the main looper in 16 ms steps while real time passes. The two map
 * tests share the fitted model built by model().
 */
package app.factories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import androidx.activity.result.*;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.exifinterface.media.ExifInterface;
import app.animation.*;
import app.dispatch.DispatchTask;
import app.flow.*;
import coil3.BitmapImage;
import coil3.SingletonImageLoader;
import coil3.request.*;
import com.github.thebiglettuce.azari.MainActivity;
import content.ContentScaleMode;
import geometry.Geometry;
import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.*;
import kotlin.coroutines.*;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import transform.*;

/**
 * Native graphics, so Bitmap drawing, compression and decoding produce real pixels for the tests
 * to read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCodeTest {
    /** Idles the main looper in real time too (the frame animator reads it) until done. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 20-second wall-clock limit; when it passes the loop just stops, and the caller's
        // assertions report the failure.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each round moves the looper's clock by 16 ms, then sleeps 5 ms of real time so
            // background work can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }

    /** Runs a suspend call and returns what it returns or resumes with. */
    private static Object await(Function<Continuation<Object>, Object> call) throws InterruptedException {
        List<Object> out = new ArrayList<>();
        Object result = call.apply(new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object value) { out.add(value); }
        });
        // Any value other than COROUTINE_SUSPENDED means the call finished without suspending, and
        // that value is its result.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        idleUntil(() -> !out.isEmpty());
        // The first value handed to resumeWith.
        return out.get(0);
    }

    private static Bitmap load(File file) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Enqueued on the app-wide Coil loader; the job's Deferred completes when the load does.
        Deferred<ImageResult> job = SingletonImageLoader.get(app)
                .enqueue(new ImageRequest.Builder(app).data(file).build()).getJob();
        idleUntil(job::isCompleted);
        // Unwrapped as a SuccessResult holding a BitmapImage, whose Bitmap the tests measure.
        return ((BitmapImage) ((SuccessResult) job.getCompleted()).getImage()).getBitmap();
    }

    /** A 40x20 image, red on its left half and blue on its right. */
    private static File image(Bitmap.CompressFormat format, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits the blue fill to x 20 to 40, the right half.
        canvas.clipRect(20, 0, 40, 20);
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 matters for the JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    private static void assertRed(boolean red, int pixel) {
        // A tolerance of 40 on the red channel absorbs JPEG error: red means within 40 of 255, not
        // red means within 40 of 0.
        assertEquals(red ? 255 : 0, Color.red(pixel), 40);
    }

    @Test
    public void imageLoaderAppliesExifOrientation() throws Exception {
        File jpeg = image(Bitmap.CompressFormat.JPEG, "turned.jpg");
        ExifInterface exif = new ExifInterface(jpeg);
        // Orientation 6 is written into the file itself, so only the loader's EXIF handling can
        // turn the image.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Bitmap turned = load(jpeg);
        // Orientation 6: turned a quarter clockwise, so the left half ends up on top.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // (10, 8) lies in the top 20 rows, which hold the former left half; (10, 32) lies in the
        // bottom half, the former right half.
        assertRed(true, turned.getPixel(10, 8));
        assertRed(false, turned.getPixel(10, 32));

        // A PNG with no EXIF orientation keeps its 40x20 size.
        Bitmap plain = load(image(Bitmap.CompressFormat.PNG, "plain.png"));
        assertEquals(40, plain.getWidth());
        assertEquals(20, plain.getHeight());
    }

    /** A 2000x1000 content fitted into a 1000x1000 container: base scale 0.5, offset (0, 250). */
    private static MapViewModel model() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        MapViewModel model = new MapViewModel(view);
        // The width is in the high 32 bits and the height in the low: 1000x1000 here, and
        // 2000x1000 for the content.
        model.getContainerSizeState().setValue(new IntSizeValue((1000L << 32) | 1000L));
        model.getContentSizeState().setValue(new IntSizeValue((2000L << 32) | 1000L));
        // Fit scales 2000x1000 by 0.5 to 1000x500, centred with 250 above and below; that gives
        // the base offset (0, 250).
        model.getContentScaleState().setValue(ContentScaleMode.Fit);
        model.getMinScaleState().setValue(0.5f);
        model.getMaxScaleState().setValue(4f);
        // A 40 ms linear animation, about three 16 ms steps of idleUntil.
        model.getAnimationSpecState().setValue(new AnimationSpec(40L, new LinearInterpolator()));
        model.refreshTransform();
        return model;
    }

    /**
     * The horizontal scale of a transform; these tests scale evenly, so x stands for both axes.
     */
    private static float scale(TransformValue transform) { return ScaleFactorValue.INSTANCE.scaleX(transform.getScale()); }

    @Test
    public void scaleAnimJobScalesAboutTheContentPoint() throws Exception {
        MapViewModel model = model();
        // Content point (600, 400) sits at (300, 450) in the container; ask for a total scale of 2.
        long point = (600L << 32) | 400L;
        // A total scale of 2 over the base 0.5 needs a user scale of 4, which the next line
        // checks.
        assertEquals(true, await(c -> ScaleAnimJobKt.scaleAnimJob(model, 2f, point, true, null, c)));
        assertEquals(4f, scale(model.getUserTransformState().getValue()), 1e-4f);
        TransformValue total = model.getTransformState().getValue();
        // The content point must not move: 600 × 2 plus the new x offset gives 300 again, and 400
        // × 2 plus the y offset gives 450.
        assertEquals(300f, 600f * scale(total) + OffsetValue.Companion.x(total.getOffset()), 0.01f);
        assertEquals(450f, 400f * scale(total) + OffsetValue.Companion.y(total.getOffset()), 0.01f);

        // With a zero content size the job returns false and leaves the user scale at 4.
        model.getContentSizeState().setValue(new IntSizeValue(0L));
        assertEquals(false, await(c -> ScaleAnimJobKt.scaleAnimJob(model, 1f, point, false, null, c)));
        assertEquals(4f, scale(model.getUserTransformState().getValue()), 0f);
    }

    @Test
    public void sizeAnimJobRollsTheScaleBackIntoRange() throws Exception {
        MapViewModel model = model();
        // At the base scale 0.5, inside the 0.5 to 4 range, there is nothing to roll back, so the
        // job returns false.
        assertEquals(false, await(c -> SizeAnimJobKt.sizeAnimJob(model, null, c)));
        // User scale 12 over base 0.5: total 6, above the maximum of 4.
        model.getUserTransformMutable().setValue(new TransformValue(ScaleFactors.INSTANCE.of(12f, 12f),
                Geometry.INSTANCE.offset(-5500f, -5500f)));
        model.refreshTransform();
        assertEquals(true, await(c -> SizeAnimJobKt.sizeAnimJob(model, null, c)));
        // Out of range, the job returns true and leaves the total scale at the maximum of 4.
        assertEquals(4f, scale(model.getTransformState().getValue()), 1e-3f);
    }

    @Test
    public void flowMergerHandsEveryValueToTheHost() throws Exception {
        FlowHost host = new FlowHost(RuntimeEnvironment.getApplication(), new FlowContext(
                FlowKt.<Object>flowOf(1, 2), FlowKt.<Object>flowOf("a"), FlowKt.<Object>flowOf(3.0),
                FlowKt.<Object>flowOf(null, 4)));
        await(c -> new FlowMerger(host).merge(c));
        // Six received values means none was dropped or doubled; the set comparison ignores how
        // the flows interleave.
        assertEquals(6, host.getReceived().size());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, "a", 3.0, null, 4)), new HashSet<>(host.getReceived()));
    }

    @Test
    public void dispatchTaskDeliversThroughTheActivityResultRegistry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityResultRegistry registry = activity.getActivityResultRegistry();
        List<ActivityResult> results = new ArrayList<>();
        ActivityResultLauncher<Intent> launcher =
                registry.register("test", new ActivityResultContracts.StartActivityForResult(), results::add);

        launcher.launch(new Intent("test.PICK"));
        // The request code the registry gave the key, read from the launch that the shadow
        // recorded.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        ActivityResult picked = new ActivityResult(Activity.RESULT_OK, new Intent());
        // A synchronous result reaches the launcher's callback through the registry.
        new DispatchTask(registry, new ActivityResultContract.SynchronousResult<>(picked), requestCode, 1).run();
        assertEquals(Arrays.asList(picked), results);

        // Launched again, so the registry again holds a launch for the key; the first delivery
        // ended the previous one.
        launcher.launch(new Intent("test.PICK"));
        IntentSender.SendIntentException failure = new IntentSender.SendIntentException("gone");
        // A SendIntentException reaches the callback as RESULT_CANCELED, with the exception in the
        // SEND_INTENT_EXCEPTION extra.
        new DispatchTask(registry, failure, requestCode, 2).run();
        ActivityResult cancelled = results.get(1);
        assertEquals(Activity.RESULT_CANCELED, cancelled.getResultCode());
        assertEquals(failure, cancelled.getData().getSerializableExtra(
                "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"));
    }
}
