package app.factories;

import app.media.TrashRepository;

import app.files.RenameRequest;
import app.thumbnail.ThumbnailHasher;

import android.content.ContentValues;
import android.util.Log;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import tasks.SuspendTask;

import kotlin.Unit;

import compat.EnvelopeFactory;

import activity.FileCopier;

/**
 * Coroutine body that sets a new display name on one Uri through the content resolver.
 */
public final class RenameFilesTask extends SuspendTask implements Function2 {
    public final FileCopier activity;
    public final RenameRequest renameRequest;
    public final ThumbnailHasher fileState;
    public final TrashRepository pickState;

    public RenameFilesTask(RenameRequest renameRequest, FileCopier fileCopier, TrashRepository trashRepository, ThumbnailHasher thumbnailHasher, Continuation continuation) {
        super(2, continuation);
        this.renameRequest = renameRequest;
        this.activity = fileCopier;
        this.pickState = trashRepository;
        this.fileState = thumbnailHasher;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs it with Unit.
        return ((RenameFilesTask) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new RenameFilesTask(this.renameRequest, this.activity, this.pickState, this.fileState, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        // Rethrows if resumed with a failure result.
        EnvelopeFactory.throwOnFailure(obj);
        RenameRequest renameRequest = this.renameRequest;
        final TrashRepository trashRepository = this.pickState;
        try {
            ContentValues contentValues = new ContentValues();
            // "_display_name" is the DISPLAY_NAME column.
            contentValues.put("_display_name", renameRequest.displayName);
            this.activity.getContentResolver().update(renameRequest.uri, contentValues, null, null);
            if (renameRequest.refresh) {
                trashRepository.notifyChanged(this.fileState.mainScope);
            }
        } catch (Exception e) {
            // Errors are only logged. The request carries no failure callback.
            Log.e("rename_", e.toString());
        }
        // Completed whether or not the update worked, so waiters always resume.
        trashRepository.renameDone.complete(null);
        return unit;
    }
}
