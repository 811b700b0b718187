package com.galmevex.store.internal.stores.common

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that updates the store value of [KeyedQuery.key] in [store]
 * with every non-null emitted item.
 */
internal class CoreStoreLocalChangesCollector<in T>(
    private val store: CoreStore<*, *>,
    private val keyedQuery: CoreStore.KeyedQuery,
) : FlowCollector<T?> {

    override suspend fun emit(value: T?) {
        // Null items are dropped, so a null emission never clears the stored value.
        if (value != null) {
            store.updateIfSuccess(keyedQuery.key) { value }
        }
    }

}
