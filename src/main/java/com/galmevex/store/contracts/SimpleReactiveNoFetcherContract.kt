package com.galmevex.store.contracts

import kotlinx.coroutines.flow.Flow

/**
 * The client contract to create a simple non-query store without the data-retrieving functionality.
 * [T] is the data type.
 *
 * [SimpleReactiveNoFetcherContract] is useful in cases when your data is retrieved somewhere else;
 * for example, in a big repository entity. Pay attention that in this case the [com.galmevex.store.load.LoadRequest]
 * should NOT be a subclass of [com.galmevex.store.load.FromWeb]. Also, notice that a store will attempt
 * to [clear the data][com.galmevex.container.subject.transformation.Container.clearData] of this
 * store when the [com.galmevex.store.load.LoadRequest] contains an
 * [invalidate cache][com.galmevex.store.load.InvalidateCachedMode] flag, so it is recommended to call
 * store's cleanUp functionality manually.
 */
interface SimpleReactiveNoFetcherContract<T> {

    /**
     * Provides [Flow] for observing the data from local storage.
     */
    fun observe(): Flow<T>

}
