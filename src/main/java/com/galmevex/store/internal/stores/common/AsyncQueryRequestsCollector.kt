/*
 * Maps each emitted set of key records to the set of their keys before forwarding it downstream.
 */
package com.galmevex.store.internal.stores.common

import kotlinx.coroutines.flow.FlowCollector

public class AsyncQueryRequestsCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A value that is not a Set throws ClassCastException here.
        val asyncQueryRequestKeys = @Suppress("UNCHECKED_CAST") (value as Set<KeyRecord<*>>)
        downstream.emit(asyncQueryRequestKeys.map { record -> record.key }.toSet())
    }
}
