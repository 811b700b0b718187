package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedKeyedQueryContract
import com.galmevex.store.stores.keyed.PagedKeyedQueryStore

/**
 * Builds a paged store that pages each key on its own, each key with its own query.
 */
interface PagedKeyedQueryBuilder<Key : Any, Q : Any, PageKey : Any, T> : BasePagedBuilder<PagedKeyedQueryBuilder<Key, Q, PageKey, T>> {

    fun build(contract: PagedKeyedQueryContract<Key, Q, PageKey, T>): PagedKeyedQueryStore<Key, Q, T>

}
