/*
 * Paged stage with local storage, reached from PagedBuilderImpl.suspending. From here the chain
 * can add keys, add a query or build a PagedStore. Each next stage is the storage variant, so
 * storage support is kept along the chain. In the store this stage builds, key and query are both
 * Unit.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedKeyedSuspendingBuilder
import com.galmevex.store.builders.PagedQuerySuspendingBuilder
import com.galmevex.store.builders.PagedSuspendingBuilder
import com.galmevex.store.contracts.PagedSuspendingContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asPagedStore
import com.galmevex.store.stores.paged.PagedStore

internal class PagedSuspendingBuilderImpl<PageKey : Any, T>(
    private val config: SharedConfig,
    private val pageConfig: SharedPageConfig<PageKey, T>,
    sharedBuilder: BasePagedBuilderImpl<PagedSuspendingBuilder<PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedSuspendingBuilder<PageKey, T>, BasePagedBuilder<PagedSuspendingBuilder<PageKey, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this storage builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * The key type comes from the caller, and only the two config objects move on.
     */
    override fun <Key : Any> withKeys(): PagedKeyedSuspendingBuilder<Key, PageKey, T> {
        return PagedKeyedSuspendingBuilderImpl(config, pageConfig)
    }

    /**
     * Creates the storage query stage, which holds the initial query and delay until its build.
     */
    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedQuerySuspendingBuilder<Q, PageKey, T> {
        return PagedQuerySuspendingBuilderImpl(config, pageConfig, initialQuery, debounceMillis)
    }

    /**
     * Both key and query are Unit and are dropped by the lambdas. The contract therefore sees only
     * page keys and, when saving, the page.
     */
    override fun build(contract: PagedSuspendingContract<PageKey, T>): PagedStore<T> {
        return PagedKeyedQueryStoreImpl<Unit, Unit, PageKey, T>(
            onFetch = { _, _, pageKey -> contract.fetch(pageKey) },
            config = config,
            pageConfig = pageConfig,
            onSaveToStorage = { _, _, pageKey, page -> contract.saveToLocalStorage(pageKey, page) },
            onLoadFromStorage = { _, _, pageKey -> contract.loadFromLocalStorage(pageKey) },
        ).asPagedStore()
    }
}
