package com.galmevex.store.internal.stores

import com.galmevex.container.subject.ValueLoader
import com.galmevex.store.internal.stores.common.CoreEmitter
import com.galmevex.store.internal.stores.common.CoreLoaderDelegate
import com.galmevex.store.internal.stores.common.CoreValueLoaderProvider
import com.galmevex.store.load.LoadRequestSource
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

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
            // The delegate waits for the first value of this flow. An Offline load has no fetch to
            // fall back on and waits for the storage; the others take the value that the storage
            // holds at once, or none, so that an empty storage doesn't hold the fetch back.
            observer = {
                if (requestSource == LoadRequestSource.Offline) observer(key, query) else flow {
                    coroutineScope {
                        val stored = async(start = CoroutineStart.UNDISPATCHED) { observer(key, query).firstOrNull() }
                        if (stored.isCompleted) stored.await()?.let { emit(it) } else stored.cancel()
                    }
                }
            },
            saver = { saver(key, query, it) },
        )
    }
}
