/*
 * Declares a single-value store that has no query. Data is observed as StoreResult<T>, and it can
 * be invalidated or optimistically updated.
 */
package com.galmevex.store.stores.simple

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.stores.base.BaseSimpleStore
import com.galmevex.store.stores.base.OptimisticUpdateScope
import com.galmevex.store.stores.base.WithStoreLifecycleOwner
import kotlinx.coroutines.flow.Flow

interface SimpleStore<T> :
    BaseSimpleStore<T>,
    WithStoreLifecycleOwner<SimpleStore<T>> {

    override fun observe(request: LoadRequest?): Flow<StoreResult<T>>

    override suspend fun invalidate(metadata: ContainerMetadata)

    override fun invalidateAsync(metadata: ContainerMetadata)

    override suspend fun optimisticUpdate(updater: suspend OptimisticUpdateScope<T>.(T) -> Unit)

    /**
     * Narrows whenActive to SimpleStore<T>, so the block runs with this store as receiver and
     * chaining keeps the type.
     */
    override fun whenActive(block: suspend SimpleStore<T>.() -> Unit): SimpleStore<T>
}
