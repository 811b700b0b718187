package com.galmevex.store.internal.stores.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * An instance of the flow that proxies values produced by [upstream] as local changes of the store.
 */
internal class CoreStoreLocalChangesFlow<T>(
    private val upstream: Flow<T?>
) : Flow<T?> {

    /**
     * Every collect starts a fresh upstream collection and forwards each value unchanged, nulls
     * included.
     */
    override suspend fun collect(collector: FlowCollector<T?>) =
        upstream.collect { value -> collector.emit(value) }

}
