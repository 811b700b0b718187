/*
 * Keyed paged stage with local storage. It builds a PagedKeyedStore whose pages are fetched, saved
 * and loaded through the contract. PagedSuspendingBuilderImpl.withKeys creates it with the shared
 * config objects, which it passes on either to the query stage or to the store.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedKeyedQuerySuspendingBuilder
import com.galmevex.store.builders.PagedKeyedSuspendingBuilder
import com.galmevex.store.contracts.PagedKeyedSuspendingContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.PagedKeyedStore

internal class PagedKeyedSuspendingBuilderImpl<Key : Any, PageKey : Any, T>(
    private val config: SharedConfig,
    private val pageConfig: SharedPageConfig<PageKey, T>,
    sharedBuilder: BasePagedBuilderImpl<PagedKeyedSuspendingBuilder<Key, PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedKeyedSuspendingBuilder<Key, PageKey, T>, BasePagedBuilder<PagedKeyedSuspendingBuilder<Key, PageKey, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this keyed storage builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Returns the storage variant of the keyed query stage, so storage support survives adding a
     * query.
     */
    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T> {
        return PagedKeyedQuerySuspendingBuilderImpl(config, pageConfig, initialQuery, debounceMillis)
    }

    /**
     * Q is Unit here, so each adapter lambda drops the query before calling the contract. For
     * example, a save call (key, Unit, pageKey, page) becomes saveToLocalStorage(key, pageKey,
     * page).
     */
    override fun build(contract: PagedKeyedSuspendingContract<Key, PageKey, T>): PagedKeyedStore<Key, T> {
        return PagedKeyedQueryStoreImpl<Key, Unit, PageKey, T>(
            onFetch = { key, _, pageKey -> contract.fetch(key, pageKey) },
            config = config,
            pageConfig = pageConfig,
            onSaveToStorage = { key, _, pageKey, page -> contract.saveToLocalStorage(key, pageKey, page) },
            onLoadFromStorage = { key, _, pageKey -> contract.loadFromLocalStorage(key, pageKey) },
        )
    }
}
