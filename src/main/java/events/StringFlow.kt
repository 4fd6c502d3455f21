package events

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

/** A flow that hands each value given to [set] to the collectors present at that time. */
class StringFlow<T> : Flow<T> {
    /**
     * No replay, so a value set while nobody collects is lost. DROP_OLDEST keeps tryEmit from ever
     * failing; a slow collector skips older values.
     */
    private val flow = MutableSharedFlow<T>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun set(value: T) {
        flow.tryEmit(value)
    }

    override suspend fun collect(collector: FlowCollector<T>) = flow.collect(collector)
}
