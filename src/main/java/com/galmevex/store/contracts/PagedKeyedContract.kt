/*
 * Fetches one page of items selected by both a key and a page key.
 */
package com.galmevex.store.contracts

import com.galmevex.store.stores.paged.PagedList

interface PagedKeyedContract<Key : Any, PageKey : Any, T> {

    suspend fun fetch(
        key: Key,
        pageKey: PageKey
    ) : PagedList<PageKey, T>

}
