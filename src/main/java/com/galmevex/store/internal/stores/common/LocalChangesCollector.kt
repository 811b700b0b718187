/*
 * Converts each emitted key-to-query map into a set of KeyedQuery pairs and passes that set
 * downstream.
 */
package com.galmevex.store.internal.stores.common

import kotlinx.coroutines.flow.FlowCollector

public class LocalChangesCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val map = @Suppress("UNCHECKED_CAST") (value as Map<Any?, Any?>)
        // Each map entry becomes one KeyedQuery, so an empty map emits an empty set.
        val keyedQueries = map.entries.map { CoreStore.KeyedQuery(it.key, it.value) }.toSet()
        downstream.emit(keyedQueries)
    }
}
