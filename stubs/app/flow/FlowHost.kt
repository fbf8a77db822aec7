// A stand-in of a zoom-image engine's view host, for app/flow/FlowMerger and ResourceTask's
// default kind (context): the four state flows the host follows, and what it does with each value.
package app.flow

import android.content.Context
import kotlinx.coroutines.flow.Flow

/** The four flows a host follows. */
class FlowContext(
    val firstSource: Flow<Any?>,
    val secondSource: Flow<Any?>,
    val thirdSource: Flow<Any?>,
    val fourthSource: Flow<Any?>,
)

open class FlowHost(@JvmField val context: Context, val flowContext: FlowContext) {
    /** Every value handed in, in arrival order. */
    val received: MutableList<Any?> = mutableListOf()

    /** Takes one value of any of the four flows. */
    open fun onSourceValue(value: Any?) {
        synchronized(received) { received.add(value) }
    }
}
