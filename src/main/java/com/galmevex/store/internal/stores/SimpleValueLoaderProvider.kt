package com.galmevex.store.internal.stores

import com.galmevex.container.subject.ValueLoader
import com.galmevex.store.internal.stores.common.CoreEmitter
import com.galmevex.store.internal.stores.common.CoreLoaderDelegate
import com.galmevex.store.internal.stores.common.CoreValueLoaderProvider
import com.galmevex.store.load.LoadRequestSource
import kotlinx.coroutines.flow.Flow

/**
 * Loads a single value through the delegate, with the key and the query of the moment.
 */
internal class SimpleValueLoaderProvider<Key, Q, T>(
    private val fetcher: suspend (Key, Q) -> T,
    private val loader: suspend (Key, Q) -> T?,
    private val observer: (Key, Q) -> Flow<T>,
    private val saver: suspend (Key, Q, T) -> Unit,
) : CoreValueLoaderProvider<Key, Q, T, T> {

    override fun provideValueLoader(
        key: Key,
        querySource: () -> Q,
        requestSource: LoadRequestSource,
        delegate: CoreLoaderDelegate<T>
    ): ValueLoader<T> = ValueLoader { emitter ->
        val query = querySource()
        delegate.processDataLoad(
            emitter = CoreEmitter.fromValueEmitter(emitter),
            requestSource = requestSource,
            fetcher = { fetcher(key, query) },
            loader = { loader(key, query) },
            observer = { observer(key, query) },
            saver = { saver(key, query, it) },
        )
    }
}
