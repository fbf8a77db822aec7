// A stand-in of a zoom-image engine's collector, for app/flow/FlowMerger: hands every value it
// collects to the host.
package collectors

import app.flow.FlowHost
import kotlinx.coroutines.flow.FlowCollector

/** [sources] is the number of flows merged into the one collected. */
class HostFlowCollector(private val host: FlowHost, sources: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        host.onSourceValue(value)
    }
}
