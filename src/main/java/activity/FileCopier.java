package activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The activities' base: a Flutter activity (a ComponentActivity, so it can register activity
 * results) that shows its media plug-in's engine, drops its launchers and notifications on destroy,
 * and copies or moves MediaStore items into a destination folder.
 */
public abstract class FileCopier extends FlutterFragmentActivity {
    /** After the engine is made: the repository tells the Dart end through it that media changed. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trashRepository.messenger = getFlutterEngine().getDartExecutor();
    }

    /** The media plug-in, made through the activity's provider; its host is the activity's engine. */
    public abstract app.media.MediaPlugin engineHost();

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        return engineHost().getHost();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(engineHost());
    }

    @Override
    protected void onDestroy() {
        launchers.unregisterAll();
        notificationCanceller.cancelAll();
        super.onDestroy();
    }

    // Shared by the three activities (set in their onCreate); the providers and the media plug-in
    // read them.
    public app.media.TrashRepository trashRepository;
    public app.factories.FilePickerLaunchers launchers;
    public app.factories.NotificationCanceller notificationCanceller;
    /** The hasher is made on the first get() and kept. */
    public final com.google.common.base.Supplier<app.thumbnail.ThumbnailHasher> thumbnailHasherProvider =
            com.google.common.base.Suppliers.memoize(() -> new app.thumbnail.ThumbnailHasher(getApplicationContext()));
    /** The Flutter app bundle path that the activity's engine runs its Dart entrypoint from. */
    public final String engineConfig = "flutter_assets";

    /**
     * Copies (or, with move, moves) each item into dest: a new directory of that name under
     * Pictures (images) or Movies (videos) when newDir, else the directory dest of volume volumeName.
     */
    public void copyFiles(List<Uri> uris, String volumeName, boolean isImage, boolean newDir, boolean move, String dest) throws Exception {
        ContentResolver contentResolver = getContentResolver();
        for (Uri uri : uris) {
            moveFile(contentResolver, uri, volumeName, newDir, move, isImage, false, dest);
        }
    }

    /**
     * Copies or moves one item. With absolute, dest is a directory path on the device (under the
     * external storage root); otherwise it is placed as copyFiles says.
     */
    public void moveFile(ContentResolver contentResolver, Uri uri, String volumeName, boolean newDir, boolean move, boolean isImage, boolean absolute, String dest) throws Exception {
        String relativePath;
        if (absolute) {
            String root = Environment.getExternalStorageDirectory().getPath() + File.separator;
            relativePath = dest.startsWith(root) ? dest.substring(root.length()) : dest.replaceFirst("^/+", "");
        } else if (newDir) {
            relativePath = (isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES) + "/" + dest;
        } else {
            relativePath = dest;
        }
        if (!relativePath.endsWith("/")) {
            relativePath = relativePath + "/";
        }
        if (move) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            if (contentResolver.update(uri, values, null, null) != 1) {
                throw new FileNotFoundException("not moved: " + uri);
            }
            return;
        }
        String displayName;
        String mimeType;
        try (Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException("no item: " + uri);
            }
            displayName = cursor.getString(0);
            mimeType = cursor.getString(1);
        }
        String volume = newDir || volumeName == null ? MediaStore.VOLUME_EXTERNAL_PRIMARY : volumeName;
        Uri collection = isImage ? MediaStore.Images.Media.getContentUri(volume) : MediaStore.Video.Media.getContentUri(volume);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        Uri copy = contentResolver.insert(collection, values);
        if (copy == null) {
            throw new FileNotFoundException("not inserted: " + displayName);
        }
        try (InputStream in = contentResolver.openInputStream(uri);
             OutputStream out = contentResolver.openOutputStream(copy)) {
            in.transferTo(out);
        }
    }
}
