/*
 * Registers eight activity result launchers on a FileCopier and sends each result to a
 * PickResultCallback or FileResultCallback carrying a numeric kind, so one callback class serves
 * several launchers. The callbacks reach shared state through the two providers, which they invoke
 * when a result arrives to fetch the TrashRepository and ThumbnailHasher. That repository holds
 * the pending request, a result sink and a CompletableDeferred that is completed when the request
 * ends. Registration happens in the constructor, and unregisterAll releases each launcher,
 * including the optional manage-media one.
 */
package app.factories;

import app.media.TrashRepository;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import activity.FileCopier;

import kotlinx.coroutines.CompletableDeferred;

public final class FilePickerLaunchers {
    public final ActivityResultLauncher copyFilesLauncher;
    /**
     * Invoked on each result rather than once here, so callbacks get whatever repository the
     * provider returns at that moment.
     */
    public final Function0 trashRepositoryProvider;
    public final Function0 thumbnailHasherProvider;
    public final ActivityResultLauncher manageMediaLauncher;
    public final ActivityResultLauncher moveFilesLauncher;
    public final ActivityResultLauncher moveMediaLauncher;
    public final ActivityResultLauncher openDocumentLauncher;
    public final ActivityResultLauncher openDocumentTreeLauncher;
    public final ActivityResultLauncher pickFilesLauncher;
    public final ActivityResultLauncher pickMediaLauncher;

    public FilePickerLaunchers(FileCopier fileCopier, Function0 repositoryProvider, Function0 hasherProvider) {
        Intrinsics.checkNotNullParameter(fileCopier, "context");
        this.trashRepositoryProvider = repositoryProvider;
        this.thumbnailHasherProvider = hasherProvider;
        // Contract kinds 0 and 1 produce a Uri or null, and both callbacks pass it to
        // deliverDirectoryPick.
        this.openDocumentLauncher = fileCopier.registerForActivityResult(new MultiContract(0), new PickResultCallback(this, 0));
        this.openDocumentTreeLauncher = fileCopier.registerForActivityResult(new MultiContract(1), new PickResultCallback(this, 1));
        // Registered only on API 31 (S) and later; on older devices the field stays null, which
        // unregisterAll checks for.
        this.manageMediaLauncher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? fileCopier.registerForActivityResult(new MultiContract(2), new FileResultCallback(this, fileCopier, 0)) : null;
        // Kind 5 launchers start an IntentSender and get an ActivityResult; callback kinds 1, 2
        // and 3 lead to RenameFilesTask, CopyFilesTask and MoveFilesTask respectively.
        this.moveFilesLauncher = fileCopier.registerForActivityResult(new MultiContract(5), new FileResultCallback(this, fileCopier, 1));
        this.copyFilesLauncher = fileCopier.registerForActivityResult(new MultiContract(5), new FileResultCallback(this, fileCopier, 2));
        this.moveMediaLauncher = fileCopier.registerForActivityResult(new MultiContract(5), new FileResultCallback(this, fileCopier, 3));
        this.pickFilesLauncher = fileCopier.registerForActivityResult(new MultiContract(5), new PickResultCallback(this, 2));
        this.pickMediaLauncher = fileCopier.registerForActivityResult(new MultiContract(5), new PickResultCallback(this, 3));
    }

    /**
     * Sends the picked Uri to the repository's pickDirectoryResult sink as a pair: the Uri string
     * and the part of its path before the first colon. A null Uri sends null instead. For a path
     * "/tree/primary:DCIM" the second item is "/tree/primary". A null path or a throwing sink is
     * only logged. In every case the sink is cleared and pickResult is completed if still active,
     * so a waiting caller is released.
     */
    public static void deliverDirectoryPick(Uri uri, TrashRepository trashRepository) {
        Pair pair;
        try {
            Function1 resultSink = trashRepository.pickDirectoryResult;
            if (resultSink != null) {
                if (uri != null) {
                    String uriString = uri.toString();
                    String path = uri.getPath();
                    Intrinsics.checkNotNull(path);
                    pair = new Pair(uriString, CollectionsKt.first(StringsKt.split(path, new String[]{":"}, false, 0)));
                } else {
                    pair = null;
                }
                resultSink.invoke(pair);
            }
        } catch (Exception e) {
            Log.e("pick directory", e.toString());
        }
        trashRepository.pickDirectoryResult = null;
        CompletableDeferred signal = trashRepository.pickResult;
        // isActive keeps this from completing a deferred that has already finished or been
        // cancelled.
        if (signal.isActive()) {
            signal.complete(null);
        }
    }

    public final void unregisterAll() {
        this.pickMediaLauncher.unregister();
        this.pickFilesLauncher.unregister();
        this.moveMediaLauncher.unregister();
        this.copyFilesLauncher.unregister();
        this.moveFilesLauncher.unregister();
        ActivityResultLauncher manageMediaLauncher = this.manageMediaLauncher;
        if (manageMediaLauncher != null) {
            manageMediaLauncher.unregister();
        }
        this.openDocumentLauncher.unregister();
        this.openDocumentTreeLauncher.unregister();
    }
}
