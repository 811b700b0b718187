/*
 * Singleton StoreFactory that returns a new builder on every call: a simple builder, or a paged
 * builder seeded with its first page key and item-id function.
 */
package com.galmevex.store.internal

import com.galmevex.store.StoreFactory
import com.galmevex.store.builders.PagedBuilder
import com.galmevex.store.builders.SimpleBuilder
import com.galmevex.store.internal.builders.paged.PagedBuilderImpl
import com.galmevex.store.internal.builders.simple.SimpleBuilderImpl

internal object StoreFactoryImpl : StoreFactory {
    override fun <T : Any> simpleStoreBuilder(): SimpleBuilder<T> =
        SimpleBuilderImpl()

    /**
     * initialKey and itemId are passed to PagedBuilderImpl unchanged, with no checks here.
     */
    override fun <PageKey : Any, T> pagedStoreBuilder(
        initialKey: PageKey,
        itemId: (T) -> Any
    ): PagedBuilder<PageKey, T> =
        PagedBuilderImpl(initialKey, itemId)
}
