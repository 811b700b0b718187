/*
 * Besides fetching a page for a key, query and page key, this contract saves that page to local
 * storage and reads it back by the same three values.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedKeyedQuerySuspendingContract<Key : Any, Q : Any, PageKey : Any, T> {

    suspend fun fetch(
        key: Key,
        query: Q,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

    suspend fun saveToLocalStorage(
        key: Key,
        query: Q,
        pageKey: PageKey,
        pagedList: PagedList<PageKey, T>
    )

    suspend fun loadFromLocalStorage(
        key: Key,
        query: Q,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
