/*
 * Paged stage with a query but no key. It builds a PagedQueryStore on top of
 * PagedKeyedQueryStoreImpl with Key fixed to Unit. The initial query and debounce delay are held
 * until build, or withKeys carries them into the keyed query stage.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedKeyedQueryBuilder
import com.galmevex.store.builders.PagedQueryBuilder
import com.galmevex.store.contracts.PagedQueryContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asPagedQueryStore
import com.galmevex.store.stores.paged.PagedQueryStore

internal class PagedQueryBuilderImpl<Q : Any, PageKey : Any, T>(
    private val config: SharedConfig,
    private val pageConfig: SharedPageConfig<PageKey, T>,
    private val initialQuery: Q,
    private val debounceMillis: Long,
    sharedBuilder: BasePagedBuilderImpl<PagedQueryBuilder<Q, PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedQueryBuilder<Q, PageKey, T>, BasePagedBuilder<PagedQueryBuilder<Q, PageKey, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this query builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Passes the query settings along, giving the same builder that
     * PagedKeyedBuilderImpl.withQuery would return for these arguments.
     */
    override fun <Key : Any> withKeys(): PagedKeyedQueryBuilder<Key, Q, PageKey, T> {
        return PagedKeyedQueryBuilderImpl(config, pageConfig, initialQuery, debounceMillis)
    }

    /**
     * The store keeps a single Unit key, which asPagedQueryStore hides. The fetch lambda gives the
     * contract only the query and page key.
     */
    override fun build(contract: PagedQueryContract<Q, PageKey, T>): PagedQueryStore<Q, T> {
        return PagedKeyedQueryStoreImpl<Unit, Q, PageKey, T>(
            onFetch = { _, query, pageKey -> contract.fetch(query, pageKey) },
            config = config,
            pageConfig = pageConfig,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        ).asPagedQueryStore()
    }
}
