package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedKeyedContract
import com.galmevex.store.stores.keyed.PagedKeyedStore

/**
 * Builds a paged store that pages each key on its own.
 */
interface PagedKeyedBuilder<Key : Any, PageKey : Any, T> : BasePagedBuilder<PagedKeyedBuilder<Key, PageKey, T>> {

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): PagedKeyedQueryBuilder<Key, Q, PageKey, T>

    fun build(contract: PagedKeyedContract<Key, PageKey, T>): PagedKeyedStore<Key, T>

}
