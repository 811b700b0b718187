/*
 * Adds a query held in a StateFlow, so its current value can always be read, and lets callers
 * submit it with or without suspending.
 */
package com.galmevex.store.stores.base

import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata
import kotlinx.coroutines.flow.StateFlow

interface WithQuery<Q> {
    val queryFlow: StateFlow<Q>
    suspend fun submitQuery(query: Q, metadata: ContainerMetadata = EmptyMetadata)
    fun submitQueryAsync(query: Q, metadata: ContainerMetadata = EmptyMetadata)
}
