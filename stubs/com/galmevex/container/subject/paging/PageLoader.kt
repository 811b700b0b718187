// Stand-in for the container library com.galmevex.container, which can't be had here: a loader
// that builds one list from pages, written from what the store calls.
package com.galmevex.container.subject.paging

import com.galmevex.container.ContainerMetadata
import com.galmevex.container.subject.ValueEmitter
import com.galmevex.container.subject.ValueLoader
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

data class TotalPagedItemsCountMetadata(val totalCount: Int) : ContainerMetadata

fun interface PageEmitter<PageKey, T> {
    suspend fun emit(items: List<T>, nextKey: PageKey?, metadata: ContainerMetadata, notifyObservers: Boolean)
}

/**
 * A load starts from [initialKey]; [onItemRendered] loads the page at the last next key when the
 * index is within [fetchDistance] of the end. Items of one [itemId] appear once.
 */
class PageLoader<PageKey : Any, T>(
    private val initialKey: PageKey,
    private val itemId: (T) -> Any,
    private val fetchDistance: Int,
    private val loadPage: suspend PageEmitter<PageKey, T>.(pageKey: PageKey) -> Unit,
) : ValueLoader<List<T>> {

    private val mutex = Mutex()
    private var items: List<T> = emptyList()
    private var nextKey: PageKey? = null
    private var emitter: ValueEmitter<List<T>>? = null

    override suspend fun load(emitter: ValueEmitter<List<T>>) = mutex.withLock {
        this.emitter = emitter
        items = emptyList()
        nextKey = null
        loadPageAt(initialKey, emitter)
    }

    suspend fun onItemRendered(index: Int) = mutex.withLock {
        val pageKey = nextKey ?: return@withLock
        val emitter = emitter ?: return@withLock
        if (index >= items.size - fetchDistance) loadPageAt(pageKey, emitter)
    }

    private suspend fun loadPageAt(pageKey: PageKey, emitter: ValueEmitter<List<T>>) {
        val before = items
        PageEmitter<PageKey, T> { pageItems, pageNextKey, metadata, notifyObservers ->
            // Only a page that observers get counts as loaded.
            val all = (before + pageItems).distinctBy(itemId)
            if (notifyObservers) {
                items = all
                nextKey = pageNextKey
            }
            emitter.emit(all, metadata, notifyObservers)
        }.loadPage(pageKey)
    }
}

fun <PageKey : Any, T> pageLoader(
    initialKey: PageKey,
    itemId: (T) -> Any,
    fetchDistance: Int,
    loadPage: suspend PageEmitter<PageKey, T>.(pageKey: PageKey) -> Unit,
): PageLoader<PageKey, T> = PageLoader(initialKey, itemId, fetchDistance, loadPage)
