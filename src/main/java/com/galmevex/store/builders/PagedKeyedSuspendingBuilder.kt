package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedKeyedSuspendingContract
import com.galmevex.store.stores.keyed.PagedKeyedStore

/**
 * Builds a paged store that pages each key on its own.
 */
interface PagedKeyedSuspendingBuilder<Key : Any, PageKey : Any, T> : BasePagedBuilder<PagedKeyedSuspendingBuilder<Key, PageKey, T>> {

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T>

    fun build(contract: PagedKeyedSuspendingContract<Key, PageKey, T>): PagedKeyedStore<Key, T>

}
