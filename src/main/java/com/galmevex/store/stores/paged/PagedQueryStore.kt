/*
 * Declares a paged store driven by a query value of type Q. It joins the paged store contract,
 * query handling from WithQuery and lifecycle-bound activation. It re-declares inherited members
 * with the data typed as List<T>. The current query is read from queryFlow and replaced through
 * submitQuery or submitQueryAsync.
 */
package com.galmevex.store.stores.paged

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.stores.base.BasePagedStore
import com.galmevex.store.stores.base.OptimisticUpdateScope
import com.galmevex.store.stores.base.WithQuery
import com.galmevex.store.stores.base.WithStoreLifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface PagedQueryStore<Q : Any, T> :
    BasePagedStore<T>,
    WithQuery<Q>,
    WithStoreLifecycleOwner<PagedQueryStore<Q, T>> {

    override val queryFlow: StateFlow<Q>

    override suspend fun submitQuery(query: Q, metadata: ContainerMetadata)

    /**
     * Unlike the suspending submitQuery, this is a plain function, so it can be called from code
     * that is not running in a coroutine.
     */
    override fun submitQueryAsync(query: Q, metadata: ContainerMetadata)

    override fun onItemRendered(index: Int)

    override fun observe(request: LoadRequest?): Flow<StoreResult<List<T>>>

    override suspend fun invalidate(metadata: ContainerMetadata)

    override fun invalidateAsync(metadata: ContainerMetadata)

    override suspend fun optimisticUpdate(updater: suspend OptimisticUpdateScope<List<T>>.(List<T>) -> Unit)

    /**
     * Because this interface is its own type argument to WithStoreLifecycleOwner, whenActive
     * returns PagedQueryStore, so chained calls keep the query members.
     */
    override fun whenActive(block: suspend PagedQueryStore<Q, T>.() -> Unit): PagedQueryStore<Q, T>
}
