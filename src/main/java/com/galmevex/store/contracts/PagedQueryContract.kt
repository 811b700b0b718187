/*
 * Fetches one page of items for a query and a page key.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedQueryContract<Q : Any, PageKey : Any, T> {

    suspend fun fetch(
        query: Q,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
