/*
 * Re-emits each prepared result from the source flow as its bare StoreResult, with metadata that
 * carries the reload function added to it.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.ReloadFunctionMetadata
import com.galmevex.store.internal.stores.common.CoreStore.PreparedResult
import com.galmevex.store.load.StoreResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveReloadMapFlow(
    private val source: Flow<PreparedResult>,
    private val reloadFunction: (key: Any?, prevValue: Any?) -> Any?
) : Flow<StoreResult<*>> {
    override suspend fun collect(collector: FlowCollector<StoreResult<*>>) {
        source.collect {
            // Every emitted result gets the same reloadFunction instance.
            collector.emit(it.result + ReloadFunctionMetadata(reloadFunction))
        }
    }
}
