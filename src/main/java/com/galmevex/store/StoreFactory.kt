/*
 * Hands out builders for simple stores and for paged stores that start from an initial page key.
 */
package com.galmevex.store

import com.galmevex.store.builders.PagedBuilder
import com.galmevex.store.builders.SimpleBuilder
import com.galmevex.store.internal.StoreFactoryImpl

interface StoreFactory {

    fun <T : Any> simpleStoreBuilder(): SimpleBuilder<T>

    fun <PageKey : Any, T> pagedStoreBuilder(
        initialKey: PageKey,
        itemId: (T) -> Any,
    ): PagedBuilder<PageKey, T>

    /**
     * Calls made on StoreFactory itself are forwarded to StoreFactoryImpl.
     */
    companion object : StoreFactory by StoreFactoryImpl

}
