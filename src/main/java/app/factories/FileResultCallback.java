/*
 * Handles the results of launchers that need user consent before a file operation; callbackType
 * picks the operation: 0 reports manage-media permission, 1 renames, 2 copies and any other value
 * moves. Each file branch reads its pending request from the TrashRepository and clears that
 * field. On RESULT_OK it launches the matching task on the hasher's ioScope, and that task later
 * completes the repository's done deferred. On any other result code the branch completes that
 * deferred itself, so a waiting caller is released whether the task runs or the user cancels.
 */
package app.factories;

import app.media.TrashRepository;

import app.files.RenameRequest;
import app.thumbnail.ThumbnailHasher;
import app.thumbnail.TrashRequest;
import app.thumbnail.WriteRequest;

import android.app.Activity;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import activity.FileCopier;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class FileResultCallback implements ActivityResultCallback {
    public final int callbackType;
    public final FileCopier activity;
    public final FilePickerLaunchers launchers;

    public FileResultCallback(FilePickerLaunchers filePickerLaunchers, FileCopier fileCopier, int callbackType) {
        this.callbackType = callbackType;
        this.launchers = filePickerLaunchers;
        this.activity = fileCopier;
    }

    @Override
    public final void onActivityResult(Object result) {
        int callbackType = this.callbackType;
        FilePickerLaunchers filePickerLaunchers = this.launchers;
        switch (callbackType) {
            case 0: {
                // The kind 2 contract returns Unit whatever the result code, so the outcome is
                // read from MediaStore.canManageMedia instead of from the result.
                Unit unit = (Unit) result;
                Intrinsics.checkNotNullParameter(unit, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Function1 resultSink = trashRepository.manageMediaResult;
                    // manageMediaResult must be set before the launch; a null sink makes
                    // checkNotNull throw before manageMediaDone is completed.
                    Intrinsics.checkNotNull(resultSink);
                    resultSink.invoke(Boolean.valueOf(MediaStore.canManageMedia(this.activity)));
                } else {
                    Function1 resultSink = trashRepository.manageMediaResult;
                    Intrinsics.checkNotNull(resultSink);
                    resultSink.invoke(Boolean.FALSE);
                }
                // Cleared before completing, so the next request starts from an empty sink.
                trashRepository.manageMediaResult = null;
                trashRepository.manageMediaDone.complete(null);
                return;
            }
            case 1: {
                ActivityResult activityResult = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(activityResult, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke();
                ThumbnailHasher thumbnailHasher = (ThumbnailHasher) filePickerLaunchers.thumbnailHasherProvider.invoke();
                FileCopier fileCopier = this.activity;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    RenameRequest renameRequest = trashRepository.renameRequest;
                    Intrinsics.checkNotNull(renameRequest);
                    // The field is cleared before the launch; the task keeps its own reference to
                    // the request.
                    trashRepository.renameRequest = null;
                    // launch returns at once; the task body runs on ioScope and completes
                    // renameDone after the update.
                    BuildersKt.launch(thumbnailHasher.ioScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RenameFilesTask(renameRequest, fileCopier, trashRepository, thumbnailHasher, null));
                    return;
                }
                // On cancel, no RenameFilesTask runs, so the request is cleared and renameDone
                // completed here.
                trashRepository.renameRequest = null;
                trashRepository.renameDone.complete(null);
                return;
            }
            case 2: {
                ActivityResult activityResult = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(activityResult, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke();
                ThumbnailHasher thumbnailHasher = (ThumbnailHasher) filePickerLaunchers.thumbnailHasherProvider.invoke();
                FileCopier fileCopier = this.activity;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    TrashRequest trashRequest = trashRepository.trashRequest;
                    Intrinsics.checkNotNull(trashRequest);
                    trashRepository.trashRequest = null;
                    BuildersKt.launch(thumbnailHasher.ioScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CopyFilesTask(trashRequest, fileCopier, trashRepository, thumbnailHasher, null));
                    return;
                }
                TrashRequest trashRequest = trashRepository.trashRequest;
                Intrinsics.checkNotNull(trashRequest);
                // On cancel or failure the caller's callback gets the ActivityResult's string
                // form; a non-null string marks failure, as in CopyFilesTask, where null means
                // success.
                String message = activityResult.toString();
                Function1 callback = trashRequest.result;
                callback.invoke(message);
                trashRepository.trashRequest = null;
                trashRepository.copyDone.complete(null);
                Log.e("copy files", "failed");
                return;
            }
            default: {
                ActivityResult activityResult = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(activityResult, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.trashRepositoryProvider.invoke();
                ThumbnailHasher thumbnailHasher = (ThumbnailHasher) filePickerLaunchers.thumbnailHasherProvider.invoke();
                FileCopier fileCopier = this.activity;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    // Reached for callbackType 3 and for any other value not handled above.
                    WriteRequest writeRequest = trashRepository.moveRequest;
                    Intrinsics.checkNotNull(writeRequest);
                    trashRepository.moveRequest = null;
                    BuildersKt.launch(thumbnailHasher.ioScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MoveFilesTask(writeRequest, fileCopier, trashRepository, null));
                    return;
                }
                // On cancel, no MoveFilesTask runs, so the caller hears false, the request is cleared
                // and moveDone completed here.
                trashRepository.moveRequest.result.invoke(Boolean.FALSE);
                trashRepository.moveRequest = null;
                trashRepository.moveDone.complete(null);
                return;
            }
        }
    }
}
