/*
 * Adds a query for each key to a keyed store: each key's query is observed as a StateFlow and
 * submitted with optional metadata, with or without suspending.
 */
package com.galmevex.store.stores.keyed

import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata
import kotlinx.coroutines.flow.StateFlow

interface KeyedQueryStore<Key : Any, Q : Any, T> : KeyedStore<Key, T> {
    fun observeQueryFlow(key: Key): StateFlow<Q>
    suspend fun submitQuery(key: Key, query: Q, metadata: ContainerMetadata = EmptyMetadata)
    fun submitQueryAsync(key: Key, query: Q, metadata: ContainerMetadata = EmptyMetadata)
}
