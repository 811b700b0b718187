package com.galmevex.store.internal.stores.common

import com.galmevex.container.SourceType
import com.galmevex.container.subject.ValueEmitter
import com.galmevex.container.subject.paging.PageEmitter
import com.galmevex.store.stores.paged.PagedList

/**
 * Hands a loaded value to the cache with its source.
 */
internal fun interface CoreEmitter<R> {

    suspend fun emit(value: R, sourceType: SourceType, notifyObservers: Boolean)

    companion object {
        fun <T> fromValueEmitter(emitter: ValueEmitter<T>) = CoreEmitter<T> { value, sourceType, notifyObservers ->
            emitter.emit(value, sourceType, notifyObservers)
        }

        // A page's own metadata, such as its total count, is carried into the list's metadata.
        fun <PageKey, T> fromPageEmitter(emitter: PageEmitter<PageKey, T>) =
            CoreEmitter<PagedList<PageKey, T>> { page, sourceType, notifyObservers ->
                emitter.emit(page.items, page.nextKey, sourceType + page.metadata, notifyObservers)
            }
    }
}
