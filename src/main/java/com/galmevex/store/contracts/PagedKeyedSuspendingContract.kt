/*
 * Fetches one page for a key and page key, and also saves a page to local storage and loads it
 * back by the same pair.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedKeyedSuspendingContract<Key : Any, PageKey : Any, T> {

    suspend fun fetch(
        key: Key,
        pageKey: PageKey
    ) : PagedList<PageKey, T>


    suspend fun saveToLocalStorage(
        key: Key,
        pageKey: PageKey,
        pagedList: PagedList<PageKey, T>
    )

    suspend fun loadFromLocalStorage(
        key: Key,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
