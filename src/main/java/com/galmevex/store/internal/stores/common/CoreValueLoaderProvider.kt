/*
 * Builds a ValueLoader for a key, reading the query lazily through querySource and passing load
 * handling to the given CoreLoaderDelegate.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.subject.ValueLoader
import com.galmevex.store.load.LoadRequestSource

internal interface CoreValueLoaderProvider<Key, Q, T, R> {

    fun provideValueLoader(
        key: Key,
        querySource: () -> Q,
        requestSource: LoadRequestSource,
        delegate: CoreLoaderDelegate<R>,
    ): ValueLoader<T>

}
