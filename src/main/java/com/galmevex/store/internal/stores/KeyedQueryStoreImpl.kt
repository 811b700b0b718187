/*
 * Forwards every read, write, invalidation and query change to a single CoreStore. The secondary
 * constructor bundles the fetch, load, observe and save functions into a SimpleValueLoaderProvider
 * for that core. It also passes the observe function as the core's source of local changes.
 * CoreStore is not typed by T, so results coming out of it are cast to T here, which is why the
 * unchecked-cast warning is suppressed.
 */
package com.galmevex.store.internal.stores

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.common.CoreStore
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.stores.base.OptimisticUpdateScope
import com.galmevex.store.stores.keyed.KeyedQueryStore
import com.galmevex.store.stores.keyed.KeyedStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The one store: every other store kind is this one over a Unit key or query, or with pages.
 */
@Suppress("UNCHECKED_CAST")
internal class KeyedQueryStoreImpl<Key : Any, Q : Any, T>(
    internal val core: CoreStore<Key, Q>,
) : KeyedQueryStore<Key, Q, T> {

    /**
     * A store of single values. Without a query, Q is Unit and so is the initial query.
     */
    constructor(
        onFetch: suspend (Key, Q) -> T,
        onSaveToStorage: suspend (Key, Q, T) -> Unit,
        onObserveStorage: (Key, Q) -> Flow<T>,
        config: SharedConfig,
        onRemove: suspend (Key) -> Unit = {},
        onLoadFromStorage: suspend (Key, Q) -> T? = { _, _ -> null },
        getInitialQuery: (Key) -> Q = { Unit as Q },
        queryDebounceMillis: Long = 0,
        externalQueryProvider: ((Key) -> Flow<Q>)? = null,
    ) : this(
        CoreStore(
            config = config,
            valueLoaderProvider = SimpleValueLoaderProvider(onFetch, onLoadFromStorage, onObserveStorage, onSaveToStorage),
            localChanges = onObserveStorage,
            getInitialQuery = getInitialQuery,
            queryDebounceMillis = queryDebounceMillis,
            externalQueryProvider = externalQueryProvider,
        )
    )

    /**
     * Read through to the core on each access rather than stored here.
     */
    override val activeKeys: StateFlow<Set<Key>> get() = core.activeKeys

    /**
     * The cast holds when the core's loaders produce T, as they do when the secondary constructor
     * builds the core.
     */
    override fun get(key: Key): StoreResult<T> = core.get(key) as StoreResult<T>

    /**
     * Both invalidate forms pass false as the core's third argument, and no path in this class
     * passes true.
     */
    override suspend fun invalidate(key: Key, metadata: ContainerMetadata) = core.invalidate(key, metadata, false)

    /**
     * Does not suspend, so it can be called outside a coroutine.
     */
    override fun invalidateAsync(key: Key, metadata: ContainerMetadata) = core.invalidateAsync(key, metadata, false)

    /**
     * The result goes into the core as given; get and observe cast it back to T on the way out.
     */
    override fun updateWith(key: Key, storeResult: StoreResult<T>) = core.updateWith(key, storeResult)

    override suspend fun optimisticUpdate(key: Key, updater: suspend OptimisticUpdateScope<T>.(T) -> Unit) =
        core.optimisticUpdate(key, updater)

    /**
     * A null request is passed to the core unchanged, and the resulting flow is cast to T as in
     * get.
     */
    override fun observe(key: Key, request: LoadRequest?): Flow<StoreResult<T>> =
        core.observe(key, request) as Flow<StoreResult<T>>

    /**
     * apply returns this store, so the call chains. block receives this store typed as a
     * KeyedStore when the core runs it.
     */
    override fun whenActive(block: suspend (KeyedStore<Key, T>) -> Unit): KeyedStore<Key, T> =
        apply { core.launchWhenActive { block(this) } }

    /**
     * asStateFlow gives a read-only view of the core's mutable flow, so callers cannot set the
     * query through it and must use submitQuery.
     */
    override fun observeQueryFlow(key: Key): StateFlow<Q> = core.queryFlow(key).asStateFlow()

    /**
     * The metadata goes to the core together with the new query.
     */
    override suspend fun submitQuery(key: Key, query: Q, metadata: ContainerMetadata) =
        core.submitQuery(key, query, metadata)

    /**
     * Does not suspend, so it can be called outside a coroutine.
     */
    override fun submitQueryAsync(key: Key, query: Q, metadata: ContainerMetadata) =
        core.submitQueryAsync(key, query, metadata)
}
