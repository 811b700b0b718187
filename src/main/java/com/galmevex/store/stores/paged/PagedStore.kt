/*
 * Declares a paged store that has no query. observe emits StoreResult<List<T>> for an optional
 * LoadRequest, and invalidation comes in both suspending and non-suspending forms.
 */
package com.galmevex.store.stores.paged

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.stores.base.BasePagedStore
import com.galmevex.store.stores.base.OptimisticUpdateScope
import com.galmevex.store.stores.base.WithStoreLifecycleOwner
import kotlinx.coroutines.flow.Flow

interface PagedStore<T> :
    BasePagedStore<T>,
    WithStoreLifecycleOwner<PagedStore<T>> {

    override fun onItemRendered(index: Int)

    override fun observe(request: LoadRequest?): Flow<StoreResult<List<T>>>

    override suspend fun invalidate(metadata: ContainerMetadata)

    override fun invalidateAsync(metadata: ContainerMetadata)

    /**
     * The updater runs with an OptimisticUpdateScope as its receiver and gets the current list as
     * its argument.
     */
    override suspend fun optimisticUpdate(updater: suspend OptimisticUpdateScope<List<T>>.(List<T>) -> Unit)

    /**
     * Narrows whenActive's receiver and result to PagedStore<T>, so the block and any chained
     * calls see this interface.
     */
    override fun whenActive(block: suspend PagedStore<T>.() -> Unit): PagedStore<T>
}
