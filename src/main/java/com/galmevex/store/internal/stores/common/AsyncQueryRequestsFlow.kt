/*
 * Adapts an upstream flow of record sets into key sets by wrapping every collector in
 * AsyncQueryRequestsCollector.
 */
package com.galmevex.store.internal.stores.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AsyncQueryRequestsFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(AsyncQueryRequestsCollector(collector))
    }
}
