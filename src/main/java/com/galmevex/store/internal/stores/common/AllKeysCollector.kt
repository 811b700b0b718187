/*
 * Receives sets of key records and emits downstream the set of their keys, with duplicate keys
 * merged.
 */
package com.galmevex.store.internal.stores.common

import kotlinx.coroutines.flow.FlowCollector

public class AllKeysCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val allKeyRecords = @Suppress("UNCHECKED_CAST") (value as Set<KeyRecord<*>>)
        downstream.emit(allKeyRecords.map { it.key }.toSet())
    }
}
