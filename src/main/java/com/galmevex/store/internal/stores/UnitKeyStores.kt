/*
 * Adapts keyed stores whose only key is Unit to the single-value store interfaces. Each extension
 * wraps the keyed store in one of four private classes. All four extend UnitKeyStore, which
 * forwards each call to the keyed store with Unit as the key. The subclasses add only a whenActive
 * typed to their own interface, by handing themselves to the shared helper. The query members and
 * onItemRendered are written once, on the base class.
 */
package com.galmevex.store.internal.stores

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.stores.base.BaseSimpleStore
import com.galmevex.store.stores.base.OptimisticUpdateScope
import com.galmevex.store.stores.keyed.KeyedQueryStore
import com.galmevex.store.stores.keyed.PagedKeyedQueryStore
import com.galmevex.store.stores.paged.PagedQueryStore
import com.galmevex.store.stores.paged.PagedStore
import com.galmevex.store.stores.simple.SimpleQueryStore
import com.galmevex.store.stores.simple.SimpleStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The wrappers keep no state of their own, so every value and query they expose lives in the keyed
 * store under Unit.
 */
internal fun <T> KeyedQueryStore<Unit, Unit, T>.asSimpleStore(): SimpleStore<T> = SimpleStoreImpl(this)

internal fun <Q : Any, T> KeyedQueryStore<Unit, Q, T>.asSimpleQueryStore(): SimpleQueryStore<Q, T> =
    SimpleQueryStoreImpl(this)

internal fun <T> PagedKeyedQueryStore<Unit, Unit, T>.asPagedStore(): PagedStore<T> = PagedStoreImpl(this)

internal fun <Q : Any, T> PagedKeyedQueryStore<Unit, Q, T>.asPagedQueryStore(): PagedQueryStore<Q, T> =
    PagedQueryStoreImpl(this)

/**
 * A store of one value: the keyed store's only key is Unit.
 */
private open class UnitKeyStore<Q : Any, T>(val store: KeyedQueryStore<Unit, Q, T>) : BaseSimpleStore<T> {

    override fun get(): StoreResult<T> = store.get(Unit)

    override suspend fun invalidate(metadata: ContainerMetadata) = store.invalidate(Unit, metadata)

    override fun invalidateAsync(metadata: ContainerMetadata) = store.invalidateAsync(Unit, metadata)

    override fun updateWith(storeResult: StoreResult<T>) = store.updateWith(Unit, storeResult)

    override suspend fun optimisticUpdate(updater: suspend OptimisticUpdateScope<T>.(T) -> Unit) =
        store.optimisticUpdate(Unit, updater)

    override fun observe(request: LoadRequest?): Flow<StoreResult<T>> = store.observe(Unit, request)

    // This is the keyed store's per-key query flow, so a query submitted through the keyed store
    // under Unit shows up here too.
    val queryFlow: StateFlow<Q> get() = store.observeQueryFlow(Unit)

    suspend fun submitQuery(query: Q, metadata: ContainerMetadata) = store.submitQuery(Unit, query, metadata)

    // The call returns at once. A reload follows only through the keyed store's async query
    // handling.
    fun submitQueryAsync(query: Q, metadata: ContainerMetadata) = store.submitQueryAsync(Unit, query, metadata)

    // The cast needs the wrapped store to be a PagedKeyedQueryStore, as it is for the wrappers
    // that asPagedStore and asPagedQueryStore build.
    fun onItemRendered(index: Int) = (store as PagedKeyedQueryStore<Unit, Q, *>).onItemRendered(Unit, index)

    // The keyed store's block receives the keyed view, which is ignored. The caller's wrapper,
    // self, is the receiver instead, so the block sees the single-value interface. Self is
    // returned for chaining.
    fun <S> whenActive(self: S, block: suspend S.() -> Unit): S = self.also { store.whenActive { block(self) } }
}

private class SimpleStoreImpl<T>(store: KeyedQueryStore<Unit, Unit, T>) :
    UnitKeyStore<Unit, T>(store), SimpleStore<T> {

    /**
     * Passing this makes the block's receiver the SimpleStore rather than the keyed store beneath
     * it.
     */
    override fun whenActive(block: suspend SimpleStore<T>.() -> Unit) = whenActive(this, block)
}

private class SimpleQueryStoreImpl<Q : Any, T>(store: KeyedQueryStore<Unit, Q, T>) :
    UnitKeyStore<Q, T>(store), SimpleQueryStore<Q, T> {

    override fun whenActive(block: suspend SimpleQueryStore<Q, T>.() -> Unit) = whenActive(this, block)
}

/**
 * The value type is List<T> because the paged keyed store holds, for each key, the list of pages
 * loaded so far.
 */
private class PagedStoreImpl<T>(store: PagedKeyedQueryStore<Unit, Unit, T>) :
    UnitKeyStore<Unit, List<T>>(store), PagedStore<T> {

    override fun whenActive(block: suspend PagedStore<T>.() -> Unit) = whenActive(this, block)
}

private class PagedQueryStoreImpl<Q : Any, T>(store: PagedKeyedQueryStore<Unit, Q, T>) :
    UnitKeyStore<Q, List<T>>(store), PagedQueryStore<Q, T> {

    override fun whenActive(block: suspend PagedQueryStore<Q, T>.() -> Unit) = whenActive(this, block)
}
