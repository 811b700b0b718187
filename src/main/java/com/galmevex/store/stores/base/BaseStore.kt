/*
 * Sets out the core store contract: read the current result, invalidate it with or without
 * suspending, replace it, and apply optimistic updates.
 */
package com.galmevex.store.stores.base

import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata
import com.galmevex.store.load.StoreResult

interface BaseStore<T> {
    fun get(): StoreResult<T>
    suspend fun invalidate(metadata: ContainerMetadata = EmptyMetadata)
    fun invalidateAsync(metadata: ContainerMetadata = EmptyMetadata)
    fun updateWith(storeResult: StoreResult<T>)
    suspend fun optimisticUpdate(updater: suspend OptimisticUpdateScope<T>.(T) -> Unit)
}

/**
 * Gives the updater the current value and emits what it returns as the optimistic value.
 */
suspend fun <T> BaseStore<T>.updateIfSuccess(updater: suspend (T) -> T) = this.optimisticUpdate { emit(updater(it)) }
