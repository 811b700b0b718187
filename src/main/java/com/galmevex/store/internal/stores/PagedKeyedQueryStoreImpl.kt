/*
 * Builds a keyed, query-aware store whose per-key value is a list of pages. The secondary
 * constructor assembles a CoreStore with a PageLoaderProvider, which wraps the fetch function in
 * CorePageFetcher.Default along with the storage loader and saver. The local-changes flow is empty
 * and there is no external query provider. All keyed-store operations are delegated to a
 * KeyedQueryStoreImpl over the same core, so only the paging calls are written here, and they also
 * forward to that core.
 */
package com.galmevex.store.internal.stores

import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.paged.SharedPageConfig
import com.galmevex.store.internal.stores.common.CorePageFetcher
import com.galmevex.store.internal.stores.common.CoreStore
import com.galmevex.store.stores.keyed.KeyedQueryStore
import com.galmevex.store.stores.keyed.KeyedStore
import com.galmevex.store.stores.keyed.PagedKeyedQueryStore
import com.galmevex.store.stores.paged.PagedList
import kotlinx.coroutines.flow.emptyFlow

/**
 * The one store over pages: each key's value is the list of the pages loaded so far.
 */
@Suppress("UNCHECKED_CAST")
internal class PagedKeyedQueryStoreImpl<Key : Any, Q : Any, PageKey : Any, T>(
    private val core: CoreStore<Key, Q>,
) : PagedKeyedQueryStore<Key, Q, T>, KeyedQueryStore<Key, Q, List<T>> by KeyedQueryStoreImpl(core) {

    /**
     * Without local storage, pages are only fetched. Without a query, Q is Unit and so is the
     * initial query.
     */
    constructor(
        onFetch: suspend (Key, Q, PageKey) -> PagedList<PageKey, T>,
        config: SharedConfig,
        pageConfig: SharedPageConfig<PageKey, T>,
        onSaveToStorage: suspend (Key, Q, PageKey, PagedList<PageKey, T>) -> Unit = { _, _, _, _ -> },
        onLoadFromStorage: suspend (Key, Q, PageKey) -> PagedList<PageKey, T>? = { _, _, _ -> null },
        getInitialQuery: (Key) -> Q = { Unit as Q },
        queryDebounceMillis: Long = 0,
    ) : this(
        CoreStore(
            config = config,
            valueLoaderProvider = PageLoaderProvider(
                config = pageConfig,
                fetcher = CorePageFetcher.Default(onFetch),
                loader = onLoadFromStorage,
                saver = onSaveToStorage,
            ),
            localChanges = { _, _ -> emptyFlow() },
            getInitialQuery = getInitialQuery,
            queryDebounceMillis = queryDebounceMillis,
            externalQueryProvider = null,
        )
    )

    /**
     * The core passes the index to the page loader of every cache entry for this key. An entry
     * whose loader is not a PageLoader is skipped. A thrown exception puts an error into that
     * entry only.
     */
    override fun onItemRendered(key: Key, index: Int) = core.onItemRendered(key, index)

    /**
     * The block runs through the core's launchWhenActive and receives this store as its
     * KeyedStore. The store is returned so calls can be chained.
     */
    override fun whenActive(block: suspend (KeyedStore<Key, List<T>>) -> Unit): KeyedStore<Key, List<T>> =
        apply { core.launchWhenActive { block(this) } }
}
