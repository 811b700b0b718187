/*
 * Final paged stage when both key and query are used. It only holds the initial query and debounce
 * delay until build. PagedKeyedBuilderImpl.withQuery and PagedQueryBuilderImpl.withKeys both
 * create it, so either order of adding keys and query ends in the same setup.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedKeyedQueryBuilder
import com.galmevex.store.contracts.PagedKeyedQueryContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.PagedKeyedQueryStore

internal class PagedKeyedQueryBuilderImpl<Key : Any, Q : Any, PageKey : Any, T>(
    private val config: SharedConfig,
    private val pageConfig: SharedPageConfig<PageKey, T>,
    private val initialQuery: Q,
    private val debounceMillis: Long,
    sharedBuilder: BasePagedBuilderImpl<PagedKeyedQueryBuilder<Key, Q, PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedKeyedQueryBuilder<Key, Q, PageKey, T>, BasePagedBuilder<PagedKeyedQueryBuilder<Key, Q, PageKey, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this builder so chaining stays on the final stage.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * contract::fetch is passed as a reference, so its parameters must be in the order key, query,
     * page key. The initial-query lambda returns the same initialQuery whatever it is given.
     */
    override fun build(contract: PagedKeyedQueryContract<Key, Q, PageKey, T>): PagedKeyedQueryStore<Key, Q, T> {
        return PagedKeyedQueryStoreImpl<Key, Q, PageKey, T>(
            onFetch = contract::fetch,
            config = config,
            pageConfig = pageConfig,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        )
    }
}
