package app.factories;

import app.media.TrashRepository;

import app.thumbnail.ThumbnailHasher;
import app.thumbnail.TrashRequest;

import android.util.Log;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;

import kotlin.ResultKt;

import activity.FileCopier;

/**
 * Copies the images and videos of a TrashRequest, then reports through its result callback.
 */
public final class CopyFilesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FileCopier activity;
    public final TrashRequest copyRequest;
    public final ThumbnailHasher thumbnailHasher;
    public final TrashRepository trashRepository;

    public CopyFilesTask(TrashRequest trashRequest, FileCopier fileCopier, TrashRepository trashRepository, ThumbnailHasher thumbnailHasher, Continuation continuation) {
        super(2, continuation);
        this.copyRequest = trashRequest;
        this.activity = fileCopier;
        this.trashRepository = trashRepository;
        this.thumbnailHasher = thumbnailHasher;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CopyFilesTask copyFilesTask = (CopyFilesTask) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The value of invokeSuspend is discarded. The caller always gets Unit.
        copyFilesTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CopyFilesTask(this.copyRequest, this.activity, this.trashRepository, this.thumbnailHasher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        TrashRequest trashRequest = this.copyRequest;
        ResultKt.throwOnFailure(result);
        try {
            // Images and videos are copied in separate calls, with the third argument true
            // for images and false for videos. Empty lists are skipped.
            if (!trashRequest.images.isEmpty()) {
                this.activity.copyFiles(trashRequest.images, trashRequest.volumeName, true, trashRequest.newDir, trashRequest.move, trashRequest.dest);
            }
            if (!trashRequest.videos.isEmpty()) {
                this.activity.copyFiles(trashRequest.videos, trashRequest.volumeName, false, trashRequest.newDir, trashRequest.move, trashRequest.dest);
            }
            // null means success. On failure the exception message is passed instead, or the
            // exception itself when it has no message.
            trashRequest.result.invoke(null);
        } catch (Exception e) {
            trashRequest.result.invoke(e.getMessage() != null ? e.getMessage() : e.toString());
            Log.e("copy files", e.toString());
        }
        // The refresh and copyDone run after both success and failure.
        trashRepository.notifyChanged(this.thumbnailHasher.mainScope);
        trashRepository.copyDone.complete(null);
        return Unit.INSTANCE;
    }
}
