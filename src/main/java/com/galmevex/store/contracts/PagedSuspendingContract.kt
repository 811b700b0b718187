/*
 * Fetches a page by page key, and also saves that page to local storage and loads it back by key.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedSuspendingContract<PageKey : Any, T> {

    suspend fun fetch(
        pageKey: PageKey
    ) : PagedList<PageKey, T>

    suspend fun saveToLocalStorage(
        pageKey: PageKey,
        pagedList: PagedList<PageKey, T>
    )

    suspend fun loadFromLocalStorage(
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
