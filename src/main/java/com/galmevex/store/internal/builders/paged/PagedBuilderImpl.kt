/*
 * Starts the paged builder chain by creating the SharedConfig and SharedPageConfig that every
 * later stage receives unchanged. Because all stages hold the same two objects, settings made on
 * any stage reach the store that the last stage builds. The keyed, query and suspending stages
 * each start from here. Every path ends in PagedKeyedQueryStoreImpl, and in this stage's own build
 * both key and query are Unit.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.builders.PagedBuilder
import com.galmevex.store.builders.PagedKeyedBuilder
import com.galmevex.store.builders.PagedQueryBuilder
import com.galmevex.store.builders.PagedSuspendingBuilder
import com.galmevex.store.contracts.PagedContract
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.PagedKeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asPagedStore
import com.galmevex.store.stores.paged.PagedStore

/**
 * initialKey and itemId only feed the default pageConfig; if a pageConfig is passed in, both are
 * ignored.
 */
internal class PagedBuilderImpl<PageKey : Any, T>(
    initialKey: PageKey,
    itemId: (T) -> Any,
    private val config: SharedConfig = SharedConfig(),
    private val pageConfig: SharedPageConfig<PageKey, T> = SharedPageConfig(initialKey, itemId),
    sharedBuilder: BasePagedBuilderImpl<PagedBuilder<PageKey, T>> = BasePagedBuilderImpl(config, pageConfig)
) : PagedBuilder<PageKey, T>, BasePagedBuilder<PagedBuilder<PageKey, T>> by sharedBuilder {

    /**
     * Points the delegate's ref at this builder, so inherited setters such as setFetchDistance
     * return a PagedBuilder and chaining continues here.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Only the two config objects move on; the key type is fixed by the caller's type argument.
     */
    override fun <Key : Any> withKeys(): PagedKeyedBuilder<Key, PageKey, T> {
        return PagedKeyedBuilderImpl(config, pageConfig)
    }

    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedQueryBuilder<Q, PageKey, T> {
        return PagedQueryBuilderImpl(config, pageConfig, initialQuery, debounceMillis)
    }

    /**
     * Returns the storage-aware stage built on the same config objects.
     */
    override fun suspending(): PagedSuspendingBuilder<PageKey, T> {
        return PagedSuspendingBuilderImpl(config, pageConfig)
    }

    /**
     * The contract sees only the page key because key and query are both Unit and are dropped.
     * asPagedStore then hides them from callers.
     */
    override fun build(contract: PagedContract<PageKey, T>): PagedStore<T> {
        return PagedKeyedQueryStoreImpl<Unit, Unit, PageKey, T>(
            onFetch = { _, _, pageKey -> contract.fetch(pageKey) },
            config = config,
            pageConfig = pageConfig,
        ).asPagedStore()
    }
}
