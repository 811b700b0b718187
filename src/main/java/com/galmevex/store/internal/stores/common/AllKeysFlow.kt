/*
 * Wraps an upstream flow so that each collector receives key sets instead of record sets, through
 * AllKeysCollector.
 */
package com.galmevex.store.internal.stores.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AllKeysFlow(
    val upstream: Flow<Any?>,
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(AllKeysCollector(collector))
    }
}
