/*
 * Fetches one page of items for a key, a query and a page key.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedKeyedQueryContract<Key : Any, Q : Any, PageKey : Any, T> {

    suspend fun fetch(
        key: Key,
        query: Q,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
