/*
 * Renames one content item on a coroutine by writing its display name through the ContentResolver.
 * It can then ask the repository to refresh, and finally completes renameDone. Failures are only
 * logged, and this task calls no result callback, so a caller learns of completion only through
 * the deferred.
 */
package app.factories;

import app.media.TrashRepository;

import app.files.RenameRequest;
import app.thumbnail.ThumbnailHasher;

import android.content.ContentValues;
import android.util.Log;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;

import kotlin.ResultKt;

import activity.FileCopier;

public final class RenameFilesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FileCopier activity;
    public final RenameRequest renameRequest;
    public final ThumbnailHasher thumbnailHasher;
    public final TrashRepository trashRepository;

    public RenameFilesTask(RenameRequest renameRequest, FileCopier fileCopier, TrashRepository trashRepository, ThumbnailHasher thumbnailHasher, Continuation continuation) {
        super(2, continuation);
        this.renameRequest = renameRequest;
        this.activity = fileCopier;
        this.trashRepository = trashRepository;
        this.thumbnailHasher = thumbnailHasher;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke returns whatever invokeSuspend returns, which here is always Unit.
        return ((RenameFilesTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RenameFilesTask(this.renameRequest, this.activity, this.trashRepository, this.thumbnailHasher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ResultKt.throwOnFailure(result);
        RenameRequest renameRequest = this.renameRequest;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", renameRequest.displayName);
            // No selection is passed, and the returned row count is ignored, so an update that
            // touches zero rows is not treated as a failure.
            this.activity.getContentResolver().update(renameRequest.uri, contentValues, null, null);
            // The notification is sent only when the request asks for it and the update did not
            // throw.
            if (renameRequest.refresh) {
                trashRepository.notifyChanged(this.thumbnailHasher.mainScope);
            }
        } catch (Exception e) {
            Log.e("rename_", e.toString());
        }
        // Completed after both success and a logged failure.
        trashRepository.renameDone.complete(null);
        return unit;
    }
}
