/*
 * Paged stage with a query and local storage but no key. It holds the initial query and debounce
 * delay from PagedSuspendingBuilderImpl.withQuery. withKeys hands them to the keyed storage stage,
 * and build hands them to the store. In the store, Key is fixed to Unit.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedKeyedQuerySuspendingBuilder
import com.galmevex.store.builders.PagedQuerySuspendingBuilder
import com.galmevex.store.contracts.PagedQuerySuspendingContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asPagedQueryStore
import com.galmevex.store.stores.paged.PagedQueryStore

internal class PagedQuerySuspendingBuilderImpl<Q : Any, PageKey : Any, T>(
    private val config: SharedConfig,
    private val pageConfig: SharedPageConfig<PageKey, T>,
    private val initialQuery: Q,
    private val debounceMillis: Long,
    sharedBuilder: BasePagedBuilderImpl<PagedQuerySuspendingBuilder<Q, PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedQuerySuspendingBuilder<Q, PageKey, T>, BasePagedBuilder<PagedQuerySuspendingBuilder<Q, PageKey, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this builder so chaining stays here.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Passes on the same values, so adding keys after the query reaches the same builder as adding
     * the query after keys.
     */
    override fun <Key : Any> withKeys(): PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T> {
        return PagedKeyedQuerySuspendingBuilderImpl(config, pageConfig, initialQuery, debounceMillis)
    }

    /**
     * Each lambda drops the Unit key, so a load call (Unit, query, pageKey) becomes
     * loadFromLocalStorage(query, pageKey). asPagedQueryStore then hides the key from callers.
     */
    override fun build(contract: PagedQuerySuspendingContract<Q, PageKey, T>): PagedQueryStore<Q, T> {
        return PagedKeyedQueryStoreImpl<Unit, Q, PageKey, T>(
            onFetch = { _, query, pageKey -> contract.fetch(query, pageKey) },
            config = config,
            pageConfig = pageConfig,
            onSaveToStorage = { _, query, pageKey, page -> contract.saveToLocalStorage(query, pageKey, page) },
            onLoadFromStorage = { _, query, pageKey -> contract.loadFromLocalStorage(query, pageKey) },
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        ).asPagedQueryStore()
    }
}
