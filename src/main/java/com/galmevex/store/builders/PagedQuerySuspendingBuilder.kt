package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedQuerySuspendingContract
import com.galmevex.store.stores.paged.PagedQueryStore

/**
 * Builds a paged store that starts again from the initial page key with each submitted query.
 */
interface PagedQuerySuspendingBuilder<Q : Any, PageKey : Any, T> : BasePagedBuilder<PagedQuerySuspendingBuilder<Q, PageKey, T>> {

    fun <Key : Any> withKeys(): PagedKeyedQuerySuspendingBuilder<Key, Q, PageKey, T>

    fun build(contract: PagedQuerySuspendingContract<Q, PageKey, T>): PagedQueryStore<Q, T>

}
