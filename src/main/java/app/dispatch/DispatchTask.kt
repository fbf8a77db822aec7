package app.dispatch

import I0.D_2
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Pair
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet
import s0.W_2
import x0.m_2

/**
 * The Runnable's behaviour is chosen by kind; owner and payload are cast to the types each kind
 * expects, so a mismatched pair throws ClassCastException when run.
 */
class DispatchTask(
    val owner: Any,
    val payload: Any?,
    val index: Int,
    val kind: Int,
) : Runnable {
    /**
     * Takes index before payload and only reorders the arguments.
     */
    constructor(owner: Any, index: Int, payload: Any?, kind: Int) : this(owner, payload, index, kind)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val holder = owner as ListenerHolder
                holder.receiver.deliver(index, payload as Serializable?)
            }
            1 -> {
                // Hands a synchronous result to its registered callback, or keeps it pending.
                val registry = owner as c.k
                val result = (payload as Q.k<*>).a
                // A null key means nothing is registered for this index, and the result is
                // dropped.
                val key = registry.a_3[index] as String?
                if (key != null) {
                    val entry = registry.e_3[key] as e.d_2<*>?
                    if (entry?.a == null) {
                        registry.g.remove(key)
                        registry.f_2.put(key, result)
                    } else {
                        val callback = entry.a as e.b_2<Any?>
                        // The callback runs only if the key was still in d, so one removal
                        // delivers at most once.
                        if (registry.d.remove(key)) {
                            callback.a(result)
                        }
                    }
                }
            }
            2 -> {
                val registry = owner as c.k
                val exception = payload as IntentSender.SendIntentException
                // A send failure is reported as a cancelled result, with the exception carried as
                // an intent extra.
                val data = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                registry.a(index, Activity.RESULT_CANCELED, data)
            }
            3 -> {
                // Invokes the event on every listener that has not been released.
                for (holder in owner as CopyOnWriteArraySet<o0.k<Any?>>) {
                    if (!holder.d) {
                        // An index of -1 skips the call on b.
                        if (index != -1) {
                            holder.b.a(index)
                        }
                        holder.c = true
                        val listener = holder.a
                        (payload as o0.i_2<Any?>).a(listener)
                    }
                }
            }
            4 -> {
                val sink = (owner as W_2).t.i as t0.c_2
                val sourcePair = payload as Pair<*, *>
                sink.f(sourcePair.first as Int?, sourcePair.second as D_2?, index)
            }
            else -> {
                // Every kind other than 0 to 4 lands here.
                val dispatcher = owner as x0.l_2
                val windowIndex = dispatcher.a
                val periodId = dispatcher.b
                (payload as m_2).f(windowIndex, periodId, index)
            }
        }
    }
}
