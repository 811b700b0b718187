/*
 * Builds the paged ValueLoader for one key by calling pageLoader with the shared config's initial
 * page key, item id and fetch distance, plus a block that receives a page key. Each call of that
 * block reads a fresh query from querySource. A Default fetcher goes through the delegate's
 * processDataLoad, with key, query and page key bound into its fetch, load and save steps. A
 * Custom fetcher gets the page emitter directly and does the work itself.
 */
package com.galmevex.store.internal.stores

import com.galmevex.container.subject.ValueLoader
import com.galmevex.container.subject.paging.pageLoader
import com.galmevex.store.internal.builders.paged.SharedPageConfig
import com.galmevex.store.internal.stores.common.CoreEmitter
import com.galmevex.store.internal.stores.common.CoreLoaderDelegate
import com.galmevex.store.internal.stores.common.CorePageFetcher
import com.galmevex.store.internal.stores.common.CoreValueLoaderProvider
import com.galmevex.store.load.LoadRequestSource
import com.galmevex.store.stores.paged.PagedList
import kotlinx.coroutines.flow.emptyFlow

internal class PageLoaderProvider<Key : Any, Q, PageKey : Any, T>(
    private val config: SharedPageConfig<PageKey, T>,
    internal val fetcher: CorePageFetcher<Key, Q, PageKey, T>,
    internal val loader: suspend (Key, Q, PageKey) -> PagedList<PageKey, T>?,
    internal val saver: suspend (Key, Q, PageKey, PagedList<PageKey, T>) -> Unit,
) : CoreValueLoaderProvider<Key, Q, List<T>, PagedList<PageKey, T>> {
    override fun provideValueLoader(
        key: Key,
        querySource: () -> Q,
        requestSource: LoadRequestSource,
        delegate: CoreLoaderDelegate<PagedList<PageKey, T>>
    ): ValueLoader<List<T>> {
        return pageLoader(
            config.initialKey,
            config.itemId,
            config.fetchDistance,
        ) { pageKey ->
            val query = querySource()
            when (fetcher) {
                is CorePageFetcher.Default -> {
                    // The block's receiver is the page emitter, and it is wrapped so
                    // processDataLoad can emit into it.
                    val emitter = CoreEmitter.fromPageEmitter(emitter = this)
                    // The observer is an empty flow, so no stored changes are watched for a page
                    // after it loads.
                    delegate.processDataLoad(
                        emitter = emitter,
                        requestSource = requestSource,
                        fetcher = { fetcher.fetcher(key, query, pageKey) },
                        loader = { loader(key, query, pageKey) },
                        observer = { emptyFlow() },
                        saver = { saver(key, query, pageKey, it) }
                    )
                }
                is CorePageFetcher.Custom -> {
                    fetcher.fetcher(this, key, query, pageKey)
                }
            }
        }
    }
}
