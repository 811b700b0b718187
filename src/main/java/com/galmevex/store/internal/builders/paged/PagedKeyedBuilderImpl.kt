/*
 * Keyed stage of the paged chain. It receives the config objects from PagedBuilderImpl and either
 * adds a query or builds a PagedKeyedStore. Its fetch-distance setter writes into the same
 * SharedPageConfig, so a value set before or after withKeys reaches the store.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedKeyedBuilder
import com.galmevex.store.builders.PagedKeyedQueryBuilder
import com.galmevex.store.contracts.PagedKeyedContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.PagedKeyedStore

internal class PagedKeyedBuilderImpl<Key : Any, PageKey : Any, T>(
    private val config: SharedConfig,
    private val pageConfig: SharedPageConfig<PageKey, T>,
    sharedBuilder: BasePagedBuilderImpl<PagedKeyedBuilder<Key, PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedKeyedBuilder<Key, PageKey, T>, BasePagedBuilder<PagedKeyedBuilder<Key, PageKey, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this keyed builder rather than the earlier stage.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Hands on the same config objects, so settings made on this stage carry into the query stage.
     */
    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedKeyedQueryBuilder<Key, Q, PageKey, T> {
        return PagedKeyedQueryBuilderImpl(config, pageConfig, initialQuery, debounceMillis)
    }

    /**
     * Returned without conversion. The lambda drops the Unit query and passes only key and page
     * key to the contract.
     */
    override fun build(contract: PagedKeyedContract<Key, PageKey, T>): PagedKeyedStore<Key, T> {
        return PagedKeyedQueryStoreImpl<Key, Unit, PageKey, T>(
            onFetch = { key, _, pageKey -> contract.fetch(key, pageKey) },
            config = config,
            pageConfig = pageConfig,
        )
    }
}
