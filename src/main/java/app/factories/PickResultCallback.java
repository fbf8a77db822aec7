/*
 * Handles results that need no pending request. Kinds 0 and 1 pass a picked Uri to
 * FilePickerLaunchers.deliverDirectoryPick. Any other kind asks the TrashRepository to notify of
 * changes when the activity returned RESULT_OK. The repository and hasher come from the providers
 * when the result arrives.
 */
package app.factories;

import app.media.TrashRepository;

import app.thumbnail.ThumbnailHasher;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class PickResultCallback implements ActivityResultCallback {
    public final int callbackType;
    public final FilePickerLaunchers launchers;

    public PickResultCallback(FilePickerLaunchers filePickerLaunchers, int callbackType) {
        this.callbackType = callbackType;
        this.launchers = filePickerLaunchers;
    }

    @Override
    public final void onActivityResult(Object result) {
        int callbackType = this.callbackType;
        FilePickerLaunchers filePickerLaunchers = this.launchers;
        switch (callbackType) {
            case 0:
                // Kind 0 gives a document Uri and kind 1 a tree Uri; either is null when nothing
                // was chosen, and deliverDirectoryPick then sends a null pair.
                Uri uri = (Uri) result;
                FilePickerLaunchers.deliverDirectoryPick(uri, (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke());
                return;
            case 1:
                FilePickerLaunchers.deliverDirectoryPick((Uri) result, (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke());
                return;
            case 2: {
                ActivityResult activityResult = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(activityResult, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke();
                ThumbnailHasher thumbnailHasher = (ThumbnailHasher) filePickerLaunchers.thumbnailHasherProvider.invoke();
                // Any code other than RESULT_OK leaves the repository untouched.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    // notifyChanged gets the hasher's mainScope, the same scope the copy and
                    // rename tasks pass.
                    trashRepository.notifyChanged(thumbnailHasher.mainScope);
                    return;
                }
                return;
            }
            // Behaves like kind 2; reached for kind 3 and any other value.
            default: {
                ActivityResult activityResult = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(activityResult, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke();
                ThumbnailHasher thumbnailHasher = (ThumbnailHasher) filePickerLaunchers.thumbnailHasherProvider.invoke();
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    trashRepository.notifyChanged(thumbnailHasher.mainScope);
                    return;
                }
                return;
            }
        }
    }
}
