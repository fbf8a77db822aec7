package android.support.v4.media.session;

import android.content.ContentResolver;
import android.net.Uri;

import activity.FileCopier;

import java.util.List;

/** Static helpers called from Java. */
public final class SessionHelpers {
    private SessionHelpers() {}

    /** See {@link FileCopier#copyFiles}. */
    public static void copyFiles(FileCopier fileCopier, List<Uri> uris, String volumeName, boolean isImage, boolean newDir, boolean move, String dest) throws Exception {
        fileCopier.copyFiles(uris, volumeName, isImage, newDir, move, dest);
    }

    /** See {@link FileCopier#moveFile}. */
    public static void moveFile(FileCopier fileCopier, ContentResolver contentResolver, Uri uri, String volumeName, boolean newDir, boolean move, boolean isImage, boolean absolute, String dest) throws Exception {
        fileCopier.moveFile(contentResolver, uri, volumeName, newDir, move, isImage, absolute, dest);
    }
}
