package com.galmevex.store.internal.stores.common

import com.galmevex.store.load.LoadRequestSource
import kotlinx.coroutines.flow.Flow

/**
 * Runs one load of a value from local storage and the fetcher, as the request source allows.
 */
internal interface CoreLoaderDelegate<R> {

    suspend fun processDataLoad(
        emitter: CoreEmitter<R>,
        requestSource: LoadRequestSource,
        fetcher: suspend () -> R,
        loader: suspend () -> R?,
        observer: () -> Flow<R>,
        saver: suspend (R) -> Unit,
    )
}
