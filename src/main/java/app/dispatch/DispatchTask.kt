/*
 * A Runnable that performs one deferred callback chosen by kind. Kind 1 delivers a synchronous
 * activity result and kind 2 reports a failed intent-sender launch as a cancelled result. Any
 * other kind fires a DRM session-acquired event. owner and payload are cast according to kind, so
 * a mismatched pair throws ClassCastException when run.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.media3.exoplayer.drm.DrmSessionEventListener

class DispatchTask(
    val owner: Any,
    val payload: Any?,
    val index: Int,
    val kind: Int,
) : Runnable {
    /**
     * This secondary constructor takes index before payload and reorders them for the primary one.
     */
    constructor(owner: Any, index: Int, payload: Any?, kind: Int) : this(owner, payload, index, kind)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            1 -> {
                // Hands a synchronous result to its registered callback, or keeps it pending.
                val registry = owner as ActivityResultRegistry
                val result = (payload as ActivityResultContract.SynchronousResult<*>).value
                registry.dispatchResult(index, result)
            }
            2 -> {
                val registry = owner as ActivityResultRegistry
                // The send failure is put in an Intent with the intent-sender request action and
                // the exception as an extra, then delivered as RESULT_CANCELED.
                val exception = payload as IntentSender.SendIntentException
                val data = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                registry.dispatchResult(index, Activity.RESULT_CANCELED, data)
            }
            else -> {
                // Every kind other than 1 and 2 lands here.
                val dispatcher = owner as DrmSessionEventListener.EventDispatcher
                val windowIndex = dispatcher.windowIndex
                val periodId = dispatcher.mediaPeriodId
                (payload as DrmSessionEventListener).onDrmSessionAcquired(windowIndex, periodId, index)
            }
        }
    }
}
