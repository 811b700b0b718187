package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedKeyedQuerySuspendingContract
import com.galmevex.store.stores.keyed.PagedKeyedQueryStore

/**
 * Builds a paged store that pages each key on its own, each key with its own query.
 */
interface PagedKeyedQuerySuspendingBuilder<Key : Any, Q : Any, PageKey : Any, T> : BasePagedBuilder<PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T>> {

    fun build(contract: PagedKeyedQuerySuspendingContract<Key, Q, PageKey, T>): PagedKeyedQueryStore<Key, Q, T>

}
