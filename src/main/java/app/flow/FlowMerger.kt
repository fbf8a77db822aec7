package app.flow

import collectors.HostFlowCollector
import kotlinx.coroutines.flow.merge

class FlowMerger(private val host: FlowHost) {
    // Merges the four source flows of the host's context and hands every emission to the host's collector.
    suspend fun merge() {
        val context = host.flowContext
        // Emissions from the four sources interleave in no fixed order; returns only after all
        // complete.
        listOf(context.firstSource, context.secondSource, context.thirdSource, context.fourthSource)
            .merge()
            .collect(HostFlowCollector(host, 4))
    }
}
