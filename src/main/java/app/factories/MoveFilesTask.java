/*
 * Moves each content Uri of a WriteRequest into a filesystem directory on a coroutine, then
 * reports true or false through the request's callback and completes the repository's moveDone.
 * The directory is created first. Then each Uri's MIME type is read and passed to
 * FileCopier.moveFile as an image-or-not flag. Any exception ends the loop, so Uris handled before
 * it stay moved while the callback gets false.
 */
package app.factories;

import app.media.TrashRepository;

import app.thumbnail.WriteRequest;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ResultKt;

import okio.FileSystem;
import okio.Path;

import kotlin.text.StringsKt;

import activity.FileCopier;

public final class MoveFilesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FileCopier activity;
    public final WriteRequest moveRequest;
    public final TrashRepository trashRepository;

    public MoveFilesTask(WriteRequest writeRequest, FileCopier fileCopier, TrashRepository trashRepository, Continuation continuation) {
        super(2, continuation);
        this.moveRequest = writeRequest;
        this.activity = fileCopier;
        this.trashRepository = trashRepository;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke builds a fresh task through create and runs its body at once; the body has no
        // suspension point, so it finishes before invoke returns Unit.
        MoveFilesTask moveFilesTask = (MoveFilesTask) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        moveFilesTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MoveFilesTask(this.moveRequest, this.activity, this.trashRepository, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        WriteRequest writeRequest = this.moveRequest;
        ResultKt.throwOnFailure(result);
        try {
            FileSystem fileSystem = FileSystem.SYSTEM;
            // The target directory is created before any file moves.
            Path path = Path.get(writeRequest.directory, false);
            fileSystem.createDirectories(path);
            for (Uri uri : writeRequest.uris) {
                FileCopier fileCopier = this.activity;
                ContentResolver contentResolver = fileCopier.getContentResolver();
                Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
                // A Uri whose type the resolver cannot report makes checkNotNull throw, which
                // fails the whole request at that Uri.
                String type = this.activity.getContentResolver().getType(uri);
                Intrinsics.checkNotNull(type);
                // Only types beginning with "image", such as "image/png", set the flag;
                // "video/mp4" clears it.
                fileCopier.moveFile(contentResolver, uri, null, true, true, StringsKt.startsWith(type, "image", false), true, writeRequest.directory);
            }
            writeRequest.result.invoke(Boolean.TRUE);
        } catch (Exception e) {
            writeRequest.result.invoke(Boolean.FALSE);
            Log.e("moveInternal_", e.toString());
        }
        // Runs after both success and failure, so the waiter on moveDone is released once the body
        // is reached.
        trashRepository.moveDone.complete(null);
        return unit;
    }
}
