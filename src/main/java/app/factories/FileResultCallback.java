package app.factories;

import app.media.TrashRepository;

import app.files.RenameRequest;
import app.thumbnail.ThumbnailHasher;
import app.thumbnail.TrashRequest;
import app.thumbnail.WriteRequest;

import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import app.coroutines.Coroutines;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import activity.FileCopier;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the results of the manage-media, move, copy and move-media launchers, selected by
 * callbackType. Each path clears its pending request on the repository, and its done signal is
 * completed so waiters resume.
 */
public final class FileResultCallback implements ActivityResultCallback {
    public final int callbackType;
    public final FileCopier activity;
    public final FilePickerLaunchers launchers;

    public FileResultCallback(FilePickerLaunchers filePickerLaunchers, FileCopier fileCopier, int i) {
        this.callbackType = i;
        this.launchers = filePickerLaunchers;
        this.activity = fileCopier;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int i = this.callbackType;
        FilePickerLaunchers filePickerLaunchers = this.launchers;
        switch (i) {
            case 0:
                Unit unit = (Unit) obj;
                Intrinsics.checkNotNullParameter(unit, "data");
                TrashRepository trashRepository = (TrashRepository) filePickerLaunchers.pickedDirectory.invoke();
                // canManageMedia exists only from API 31. Older releases report false.
                if (Build.VERSION.SDK_INT >= 31) {
                    Function1 resultSink = trashRepository.manageMediaResult;
                    // A result sink must be pending, otherwise checkNotNull throws.
                    Intrinsics.checkNotNull(resultSink);
                    resultSink.invoke(Boolean.valueOf(MediaStore.canManageMedia(this.activity)));
                } else {
                    Function1 resultSink2 = trashRepository.manageMediaResult;
                    Intrinsics.checkNotNull(resultSink2);
                    resultSink2.invoke(Boolean.FALSE);
                }
                // The sink is cleared and the signal completed whatever answer was given.
                trashRepository.manageMediaResult = null;
                trashRepository.manageMediaDone.complete(null);
                return;
            case 1:
                ActivityResult activityResult = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(activityResult, "data");
                TrashRepository trashRepository2 = (TrashRepository) filePickerLaunchers.pickedDirectory.invoke();
                ThumbnailHasher thumbnailHasher = (ThumbnailHasher) filePickerLaunchers.pickedFiles.invoke();
                FileCopier fileCopier = this.activity;
                if (activityResult.getResultCode() == -1) {
                    RenameRequest renameRequest = trashRepository2.renameRequest;
                    // The request is taken and cleared before the task starts. The task holds its
                    // own reference and completes renameDone.
                    Intrinsics.checkNotNull(renameRequest);
                    trashRepository2.renameRequest = null;
                    Coroutines.launch(thumbnailHasher.ioScope, null, new RenameFilesTask(renameRequest, fileCopier, trashRepository2, thumbnailHasher, null), 3);
                    return;
                }
                // On cancel, no RenameFilesTask runs, so the request is cleared and renameDone
                // completed here.
                trashRepository2.renameRequest = null;
                trashRepository2.renameDone.complete(null);
                return;
            case 2:
                ActivityResult activityResult2 = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(activityResult2, "data");
                TrashRepository trashRepository3 = (TrashRepository) filePickerLaunchers.pickedDirectory.invoke();
                ThumbnailHasher thumbnailHasher2 = (ThumbnailHasher) filePickerLaunchers.pickedFiles.invoke();
                FileCopier fileCopier2 = this.activity;
                if (activityResult2.getResultCode() == -1) {
                    TrashRequest trashRequest = trashRepository3.trashRequest;
                    Intrinsics.checkNotNull(trashRequest);
                    trashRepository3.trashRequest = null;
                    // On success, CopyFilesTask reports the result and completes copyDone.
                    Coroutines.launch(thumbnailHasher2.ioScope, null, new CopyFilesTask(trashRequest, fileCopier2, trashRepository3, thumbnailHasher2, null), 3);
                    return;
                }
                // On failure, no task runs. The caller's result gets the ActivityResult text
                // instead of null, then the request is cleared and copyDone completed here.
                TrashRequest trashRequest2 = trashRepository3.trashRequest;
                Intrinsics.checkNotNull(trashRequest2);
                String activityResult3 = activityResult2.toString();
                Function1 result = trashRequest2.result;
                result.invoke(activityResult3);
                trashRepository3.trashRequest = null;
                trashRepository3.copyDone.complete(null);
                Log.e("copy files", "failed");
                return;
            default:
                ActivityResult activityResult4 = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(activityResult4, "data");
                TrashRepository trashRepository4 = (TrashRepository) filePickerLaunchers.pickedDirectory.invoke();
                ThumbnailHasher thumbnailHasher3 = (ThumbnailHasher) filePickerLaunchers.pickedFiles.invoke();
                FileCopier fileCopier3 = this.activity;
                if (activityResult4.getResultCode() == -1) {
                    WriteRequest writeRequest = trashRepository4.moveRequest;
                    Intrinsics.checkNotNull(writeRequest);
                    trashRepository4.moveRequest = null;
                    Coroutines.launch(thumbnailHasher3.ioScope, null, new MoveFilesTask(writeRequest, fileCopier3, trashRepository4, null), 3);
                    return;
                }
                // On cancel, no MoveFilesTask runs, so the caller hears false, the request is cleared
                // and moveDone completed here.
                trashRepository4.moveRequest.result.invoke(Boolean.FALSE);
                trashRepository4.moveRequest = null;
                trashRepository4.moveDone.complete(null);
                return;
        }
    }
}
