/*
 * Final paged stage with key, query and local storage. It keeps the initial query and debounce
 * delay and builds the store only when build is called. PagedKeyedSuspendingBuilderImpl.withQuery
 * and PagedQuerySuspendingBuilderImpl.withKeys create it, passing on the config objects they hold.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedKeyedQuerySuspendingBuilder
import com.galmevex.store.contracts.PagedKeyedQuerySuspendingContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.PagedKeyedQueryStore

internal class PagedKeyedQuerySuspendingBuilderImpl<Key : Any, Q : Any, PageKey : Any, T>(
    private val config: SharedConfig,
    private val pageConfig: SharedPageConfig<PageKey, T>,
    private val initialQuery: Q,
    private val debounceMillis: Long,
    sharedBuilder: BasePagedBuilderImpl<PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T>, BasePagedBuilder<PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this builder, so fetch distance can still be set here.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * All three contract methods are passed as references. Their parameter order must therefore
     * match the store's calls: key, query and page key, with the page last when saving.
     */
    override fun build(contract: PagedKeyedQuerySuspendingContract<Key, Q, PageKey, T>): PagedKeyedQueryStore<Key, Q, T> {
        return PagedKeyedQueryStoreImpl<Key, Q, PageKey, T>(
            onFetch = contract::fetch,
            config = config,
            pageConfig = pageConfig,
            onSaveToStorage = contract::saveToLocalStorage,
            onLoadFromStorage = contract::loadFromLocalStorage,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        )
    }
}
