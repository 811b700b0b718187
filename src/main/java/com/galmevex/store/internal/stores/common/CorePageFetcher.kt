package com.galmevex.store.internal.stores.common

import com.galmevex.container.subject.paging.PageEmitter
import com.galmevex.store.stores.paged.PagedList

internal sealed class CorePageFetcher<Key, Q, PageKey, T> {

    /** Fetches one page; the loader delegate reads and saves it around the fetch. */
    class Default<Key, Q, PageKey, T>(
        val fetcher: suspend (Key, Q, PageKey) -> PagedList<PageKey, T>,
    ) : CorePageFetcher<Key, Q, PageKey, T>()

    /** Emits the page itself. */
    class Custom<Key, Q, PageKey, T>(
        val fetcher: suspend (PageEmitter<PageKey, T>, Key, Q, PageKey) -> Unit,
    ) : CorePageFetcher<Key, Q, PageKey, T>()
}
