package com.galmevex.store.builders

import com.galmevex.store.contracts.PagedQueryContract
import com.galmevex.store.stores.paged.PagedQueryStore

/**
 * Builds a paged store that starts again from the initial page key with each submitted query.
 */
interface PagedQueryBuilder<Q : Any, PageKey : Any, T> : BasePagedBuilder<PagedQueryBuilder<Q, PageKey, T>> {

    fun <Key : Any> withKeys(): PagedKeyedQueryBuilder<Key, Q, PageKey, T>

    fun build(contract: PagedQueryContract<Q, PageKey, T>): PagedQueryStore<Q, T>

}
