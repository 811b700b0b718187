package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedSuspendingContract
import com.galmevex.store.stores.paged.PagedStore

/**
 * Builds a paged store that reads and saves each page in local storage with suspending calls.
 */
interface PagedSuspendingBuilder<PageKey : Any, T> : BasePagedBuilder<PagedSuspendingBuilder<PageKey, T>> {

    fun <Key : Any> withKeys(): PagedKeyedSuspendingBuilder<Key, PageKey, T>

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedQuerySuspendingBuilder<Q, PageKey, T>

    fun build(contract: PagedSuspendingContract<PageKey, T>): PagedStore<T>

}
