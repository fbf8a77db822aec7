package sync

import kotlinx.coroutines.CompletableDeferred

/** A one-shot completion signal; [onComplete] runs once, when it is first completed. */
class Signal(private val onComplete: () -> Unit = {}) {
    private val done = CompletableDeferred<Unit>()

    fun isPending(): Boolean = done.isActive

    fun complete(value: Any?): Boolean {
        if (!done.complete(Unit)) return false
        onComplete()
        return true
    }

    suspend fun await() = done.await()
}
