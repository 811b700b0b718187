/*
 * Client contract that fetches one page of items for a given page key.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedContract<PageKey : Any, T> {

    suspend fun fetch(
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
