package app.factories;

import app.media.TrashRepository;

import app.thumbnail.ThumbnailHasher;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives picker results. callbackType 0 and 1 hand the Uri to the directory pick. Type 2 and any
 * other value refresh the repository, but only on RESULT_OK.
 */
public final class PickResultCallback implements ActivityResultCallback {
    public final int callbackType;
    public final FilePickerLaunchers launchers;

    public PickResultCallback(FilePickerLaunchers filePickerLaunchers, int i) {
        this.callbackType = i;
        this.launchers = filePickerLaunchers;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int i = this.callbackType;
        FilePickerLaunchers filePickerLaunchers = this.launchers;
        switch (i) {
            case 0:
                Uri uri = (Uri) obj;
                // The Uri is null when the user cancels. deliverDirectoryPick handles that case.
                FilePickerLaunchers.deliverDirectoryPick(uri, (TrashRepository) filePickerLaunchers.pickedDirectory.invoke());
                return;
            case 1:
                FilePickerLaunchers.deliverDirectoryPick((Uri) obj, (TrashRepository) filePickerLaunchers.pickedDirectory.invoke());
                return;
            case 2:
                ActivityResult activityResult = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(activityResult, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.pickedDirectory.invoke();
                ThumbnailHasher thumbnailHasher = (ThumbnailHasher) filePickerLaunchers.pickedFiles.invoke();
                // -1 is RESULT_OK. Any other code leaves the repository untouched.
                if (activityResult.getResultCode() == -1) {
                    trashRepository.notifyChanged(thumbnailHasher.mainScope);
                    return;
                }
                return;
            default:
                ActivityResult activityResult2 = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(activityResult2, "data");
                TrashRepository trashRepository2 = (TrashRepository) filePickerLaunchers.pickedDirectory.invoke();
                ThumbnailHasher thumbnailHasher2 = (ThumbnailHasher) filePickerLaunchers.pickedFiles.invoke();
                if (activityResult2.getResultCode() == -1) {
                    trashRepository2.notifyChanged(thumbnailHasher2.mainScope);
                    return;
                }
                return;
        }
    }
}
