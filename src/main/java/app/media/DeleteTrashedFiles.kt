/*
 * Deletes MediaStore rows named by ids from a Flutter call. groupIds turns the string argument
 * list into pairs of a kind and its ids. Only the kinds "images" and "videos" are acted on, and
 * any other kind is skipped. Each id is deleted one at a time through the content resolver.
 */
package app.media

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import android.util.Log
import app.thumbnail.ThumbnailHasher
import io.flutter.plugin.common.MethodCall

class DeleteTrashedFiles(private val data: MethodCall,
                               private val context: Context,
                               private val repo: TrashRepository,
                               private val hasher: ThumbnailHasher,
                               ) {
    operator fun invoke(){
        val groups = groupIds(data.arguments as List<String>)
        try {
            for ((kind,ids) in groups){
                if(kind == "images"){
                    for(id in ids){
                        val uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        // No selection is passed, so the URI alone picks the row; deletes already
                        // made stay done if a later one throws.
                        context.contentResolver.delete(uri, null, null)
                    }
                } else if(kind == "videos"){
                    for(id in ids){
                        val uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        context.contentResolver.delete(uri, null, null)
                    }
                }
            }
            // Listeners are notified once every delete is done, or after a failure partway, since
            // the deletes before it stay done; the failure then reaches the caller.
            repo.notifyChanged(hasher.mainScope)
        } catch (e:Exception){
            // The exception is logged and then rethrown after notifying, so whoever called invoke
            // must handle the failure.
            Log.i("addToTrash", e.toString())
            repo.notifyChanged(hasher.mainScope)
            throw e
        }
    }
}
