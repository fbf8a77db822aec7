package app.media

import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi

/** Values read from the device's shared storage. */
object StorageUtils {
    /**
     * The media store's generation of the external volume: a number that grows with every change
     * of the media store, so Dart can tell whether what it read before is still current. Gives the
     * number, or the failed result when it cannot be read. API 30 and above.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun queryValue(context: Context): Any? {
        val result = runCatching { MediaStore.getGeneration(context, MediaStore.VOLUME_EXTERNAL) }
        return if (result.isSuccess) result.getOrNull() else result
    }
}
