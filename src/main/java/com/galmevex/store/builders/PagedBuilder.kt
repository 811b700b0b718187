package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedContract
import com.galmevex.store.stores.paged.PagedStore

/**
 * Builds a store of a list loaded page by page, from the initial page key on.
 */
interface PagedBuilder<PageKey : Any, T> : BasePagedBuilder<PagedBuilder<PageKey, T>> {

    fun <Key : Any> withKeys(): PagedKeyedBuilder<Key, PageKey, T>

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedQueryBuilder<Q, PageKey, T>

    fun suspending(): PagedSuspendingBuilder<PageKey, T>

    fun build(contract: PagedContract<PageKey, T>): PagedStore<T>

}
