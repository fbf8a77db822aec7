@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.gallery.host

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.launch

/**
 * A flow collector with two modes.
 *
 * Kind 0 launches a metadata update on a new main-thread scope for every value. Any other
 * kind stores the first value accepted by the predicate in [state] and aborts the flow.
 */
class GuardedAction(
    private val target: Any?,
    private val kind: Int,
    private val state: Any?,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Kind 0 ignores the emitted value; each emission resends the same map from state.
        if (kind == 0) {
            CoroutineScope(Dispatchers.Main).launch {
                (MetadataSender(target as GalleryPlatformView, state as Map<*, *>, null) as suspend CoroutineScope.() -> Unit)(this)
            }
            return
        }

        // Other kinds need a suspend predicate as target and a Ref.ObjectRef as state, or these
        // casts throw.
        val predicate = target as suspend (Any?) -> Boolean

        if (predicate(value)) {
            (state as Ref.ObjectRef<Any?>).element = value
            // Aborting ends collection at the first match; the caller reads it from the ref.
            throw AbortFlowException(this)
        }
    }
}
