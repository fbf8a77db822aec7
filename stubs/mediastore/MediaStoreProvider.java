// Stand-in of Android's media-store provider (authority "media"), which Robolectric does not give:
// for the tests and the launcher, which register it with Robolectric.setupContentProvider.
package mediastore;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows live in an in-memory SQLite table, the files under the external storage directory
 * (_data = root/relative_path/_display_name). Uris: content://media/VOLUME/images/media[/ID],
 * .../video/media[/ID], .../file[/ID]. Trashed rows are left out unless QUERY_ARG_MATCH_TRASHED says
 * otherwise. A write or delete request answers a PendingIntent whose intent (action WRITE_REQUEST or
 * DELETE_REQUEST, the uris in extra "uris") is what the system dialog would show; the test answers
 * for the user and calls {@link #approve} for what the system does on approval.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String WRITE_REQUEST = "mediastore.WRITE_REQUEST";
    public static final String DELETE_REQUEST = "mediastore.DELETE_REQUEST";

    private SQLiteDatabase db;
    private int requests;
    /** MediaStore.getGeneration: raised by every insert, update and delete. */
    private long generation;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT,"
                + " media_type INTEGER, relative_path TEXT, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                + " volume_name TEXT, is_trashed INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0, date_added INTEGER,"
                + " date_modified INTEGER, _size INTEGER DEFAULT 0, width INTEGER, height INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) {
            args = Bundle.EMPTY;
        }
        List<String> whereArgs = new ArrayList<>();
        StringBuilder where = new StringBuilder(where(uri, whereArgs));
        int trashed = args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_DEFAULT);
        if (trashed == MediaStore.MATCH_ONLY) {
            where.append(" AND is_trashed = 1");
        } else if (trashed != MediaStore.MATCH_INCLUDE) {
            where.append(" AND is_trashed = 0");
        }
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
            String[] selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
            if (selectionArgs != null) {
                whereArgs.addAll(Arrays.asList(selectionArgs));
            }
        }
        // Only QUERY_ARG_LIMIT is read, so a QUERY_ARG_OFFSET in args is ignored here, while
        // MediaStore applies it.
        int limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT, -1);
        return db.query("files", projection, where.toString(), whereArgs.toArray(new String[0]), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit < 0 ? null : String.valueOf(limit));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String mimeType = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        int mediaType = mediaType(uri, mimeType);
        if (!row.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)) {
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, (mediaType == 3 ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/");
        }
        String volume = uri.getPathSegments().get(0);
        row.put(MediaStore.MediaColumns.VOLUME_NAME, volume.equals(MediaStore.VOLUME_EXTERNAL) ? MediaStore.VOLUME_EXTERNAL_PRIMARY : volume);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        long now = System.currentTimeMillis() / 1000;
        row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        placeFile(row);
        try {
            // If a file of that name already exists, it is kept and a second row shares it, where
            // MediaStore would give the new item a unique name instead.
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = db.insert("files", null, row);
        notifyChange(uri);
        return ContentUris.withAppendedId(collection(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        // Any matching row is changed here with no ownership check, where MediaStore refuses items
        // of another app without the user's consent.
        for (ContentValues row : rows(uri, selection, selectionArgs)) {
            File from = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            row.putAll(values);
            placeFile(row);
            File to = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            if (!from.equals(to) && !from.renameTo(to)) {
                continue;
            }
            count += db.update("files", row, "_id = ?", new String[]{row.getAsString(MediaStore.MediaColumns._ID)});
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // As in update, any matching row is deleted with no ownership check.
        for (ContentValues row : rows(uri, selection, selectionArgs)) {
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
            count += db.delete("files", "_id = ?", new String[]{row.getAsString(MediaStore.MediaColumns._ID)});
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> rows = id(uri) < 0 ? List.of() : rows(uri, null, null);
        if (!rows.isEmpty()) {
            return rows.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
        // For images this gives vnd.android.cursor.dir/images, while
        // MediaStore.Images.Media.CONTENT_TYPE is vnd.android.cursor.dir/image.
        return "vnd.android.cursor.dir/" + uri.getPathSegments().get(1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> rows = rows(uri, null, null);
        if (rows.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        String id = rows.get(0).getAsString(MediaStore.MediaColumns._ID);
        File file = new File(rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        try {
            // The size and date are brought up to date when a written file is closed.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode), new Handler(Looper.getMainLooper()), e -> {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                db.update("files", values, "_id = ?", new String[]{id});
            });
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    /**
     * MediaStore.createWriteRequest and createDeleteRequest: a PendingIntent in "result";
     * MediaStore.getGeneration: the generation in Intent.EXTRA_INDEX.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("get_generation".equals(method)) {
            Bundle out = new Bundle();
            // The volume passed in arg is ignored: one counter serves every volume, while
            // MediaStore keeps a generation per volume.
            out.putLong(Intent.EXTRA_INDEX, generation);
            return out;
        }
        String action = "create_write_request".equals(method) ? WRITE_REQUEST
                : "create_delete_request".equals(method) ? DELETE_REQUEST : null;
        if (action == null) {
            return super.call(method, arg, extras);
        }
        ClipData clipData = extras.getParcelable("clip_data", ClipData.class);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
        }
        Intent intent = new Intent(action).putParcelableArrayListExtra("uris", uris);
        Bundle result = new Bundle();
        // The intent only carries the request for the test to read, while MediaStore's
        // PendingIntent opens the system consent dialog.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), ++requests, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * What the system does when the user approves the request [intent]: a write request grants
     * access and changes no row; a delete request deletes its items. Gives the rows changed.
     */
    public int approve(Intent intent) {
        int count = 0;
        if (DELETE_REQUEST.equals(intent.getAction())) {
            for (Uri uri : intent.getParcelableArrayListExtra("uris", Uri.class)) {
                count += delete(uri, null, null);
            }
        }
        return count;
    }

    private List<ContentValues> rows(Uri uri, String selection, String[] selectionArgs) {
        List<String> whereArgs = new ArrayList<>();
        StringBuilder where = new StringBuilder(where(uri, whereArgs));
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                whereArgs.addAll(Arrays.asList(selectionArgs));
            }
        }
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = db.query("files", null, where.toString(), whereArgs.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows a uri names: its volume, its collection (images, video or all files) and its id. */
    private static String where(Uri uri, List<String> whereArgs) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("1");
        String volume = segments.get(0);
        if (!volume.equals(MediaStore.VOLUME_EXTERNAL)) {
            where.append(" AND volume_name = ?");
            whereArgs.add(volume);
        }
        if (segments.size() > 1 && segments.get(1).equals("images")) {
            where.append(" AND media_type = 1");
        } else if (segments.size() > 1 && segments.get(1).equals("video")) {
            where.append(" AND media_type = 3");
        }
        long id = id(uri);
        if (id >= 0) {
            where.append(" AND _id = ?");
            whereArgs.add(String.valueOf(id));
        }
        return where.toString();
    }

    /** The item id a uri ends with, or -1 for a collection. */
    private static long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static int mediaType(Uri uri, String mimeType) {
        String collection = uri.getPathSegments().get(1);
        if (collection.equals("images") || (mimeType != null && mimeType.startsWith("image/"))) {
            return 1;
        }
        return collection.equals("video") || (mimeType != null && mimeType.startsWith("video/")) ? 3 : 0;
    }

    private static Uri collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Uri.Builder builder = uri.buildUpon().path(null);
        for (String segment : segments.subList(0, segments.get(1).equals("file") ? 2 : 3)) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /** Sets _data and the bucket columns from relative_path and _display_name, making the directory. */
    private static void placeFile(ContentValues row) {
        File dir = new File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        row.put(MediaStore.MediaColumns.DATA, new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(dir.getPath().toLowerCase().hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, dir.getName());
    }

    private void notifyChange(Uri uri) {
        generation++;
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
