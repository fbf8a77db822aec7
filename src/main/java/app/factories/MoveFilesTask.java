package app.factories;

import app.media.TrashRepository;

import app.thumbnail.WriteRequest;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import tasks.SuspendTask;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import compat.EnvelopeFactory;

import storage.Entry;
import storage.Recorder;
import storage.Recorders;
import storage.Sources;

import text.StringHelpers;

import activity.FileCopier;

import java.util.List;

/**
 * Moves each Uri of a WriteRequest into its directory, then reports true or false through its
 * result.
 */
public final class MoveFilesTask extends SuspendTask implements Function2 {
    public final FileCopier activity;
    public final WriteRequest moveRequest;
    public final TrashRepository pickState;

    public MoveFilesTask(WriteRequest writeRequest, FileCopier fileCopier, TrashRepository trashRepository, Continuation continuation) {
        super(2, continuation);
        this.moveRequest = writeRequest;
        this.activity = fileCopier;
        this.pickState = trashRepository;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MoveFilesTask moveFilesTask = (MoveFilesTask) create((Continuation) obj2, (CoroutineScope) obj);
        Unit unit = Unit.INSTANCE;
        moveFilesTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new MoveFilesTask(this.moveRequest, this.activity, this.pickState, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        WriteRequest writeRequest = this.moveRequest;
        EnvelopeFactory.throwOnFailure(obj);
        try {
            Recorder recorder = Recorders.INSTANCE;
            String str = Entry.TAG;
            // The target directory entry is recorded before any file moves.
            Entry entry = Sources.of(writeRequest.directory, false);
            recorder.getClass();
            recorder.record(entry);
            // The first failure stops the loop. Files already moved stay moved and the result is
            // false.
            for (Uri uri : (List<Uri>) writeRequest.uris) {
                FileCopier fileCopier = this.activity;
                ContentResolver contentResolver = fileCopier.getContentResolver();
                Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
                String type = this.activity.getContentResolver().getType(uri);
                // A Uri with no MIME type throws here and counts as a failed move.
                Intrinsics.checkNotNull(type);
                // The image flag is a prefix test. "image/png" gives true and "video/mp4" gives
                // false.
                fileCopier.moveFile(contentResolver, uri, null, true, true, StringHelpers.startsWith(type, "image"), true, writeRequest.directory);
            }
            writeRequest.result.invoke(Boolean.TRUE);
        } catch (Exception e) {
            writeRequest.result.invoke(Boolean.FALSE);
            Log.e("moveInternal_", e.toString());
        }
        // Completed on both paths, so waiters always resume.
        final TrashRepository trashRepository = this.pickState;
        trashRepository.moveDone.complete(null);
        return unit;
    }
}
