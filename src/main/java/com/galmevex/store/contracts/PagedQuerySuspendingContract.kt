/*
 * Fetches one page per query and page key, and also writes a page to local storage and reads it
 * back by that pair.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedQuerySuspendingContract<Q : Any, PageKey : Any, T> {

    suspend fun fetch(
        query: Q,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

    suspend fun saveToLocalStorage(
        query: Q,
        pageKey: PageKey,
        pagedList: PagedList<PageKey, T>
    )

    suspend fun loadFromLocalStorage(
        query: Q,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
