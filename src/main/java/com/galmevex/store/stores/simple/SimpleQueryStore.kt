/*
 * Declares a query-driven store whose data is a single value of type T rather than a list of
 * pages. It combines BaseSimpleStore, WithQuery and lifecycle-bound activation. Results come from
 * observe, and queryFlow holds the current query.
 */
package com.galmevex.store.stores.simple

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.stores.base.BaseSimpleStore
import com.galmevex.store.stores.base.OptimisticUpdateScope
import com.galmevex.store.stores.base.WithQuery
import com.galmevex.store.stores.base.WithStoreLifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface SimpleQueryStore<Q : Any, T> :
    BaseSimpleStore<T>,
    WithQuery<Q>,
    WithStoreLifecycleOwner<SimpleQueryStore<Q, T>> {

    override val queryFlow: StateFlow<Q>

    override suspend fun submitQuery(query: Q, metadata: ContainerMetadata)

    override fun submitQueryAsync(query: Q, metadata: ContainerMetadata)

    /**
     * Each emission wraps the whole value T, unlike the paged stores, which wrap List<T>.
     */
    override fun observe(request: LoadRequest?): Flow<StoreResult<T>>

    override suspend fun invalidate(metadata: ContainerMetadata)

    override fun invalidateAsync(metadata: ContainerMetadata)

    /**
     * The updater receives the current T and runs with an OptimisticUpdateScope over T as its
     * receiver.
     */
    override suspend fun optimisticUpdate(updater: suspend OptimisticUpdateScope<T>.(T) -> Unit)

    /**
     * Returns SimpleQueryStore so that chained calls keep the query members.
     */
    override fun whenActive(block: suspend SimpleQueryStore<Q, T>.() -> Unit): SimpleQueryStore<Q, T>
}
