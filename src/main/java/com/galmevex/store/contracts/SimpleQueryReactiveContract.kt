package com.galmevex.store.contracts

import kotlinx.coroutines.flow.Flow

/**
 * A contract for a simple store with a query, that [fetches][fetch] internal data.
 * The fetched data is then stored in the [local storage][saveToLocalStorage]
 * and then [observed][observeLocalStorage] via a provided [Flow].
 * [T] is the data type.
 */
interface SimpleQueryReactiveContract<Q : Any, T : Any> {

    /**
     * Loads required data from web (REST API, GraphQL, etc). Called whenever [load][BaseStoreBuilder.load]
     * is called or if [LoadRequest] is an instance of [FromWeb] and
     * [must fetch][BaseStoreBuilder.cacheValueValidator] breaks the cache.
     * @return the loaded and prepared for caching and further delivery, data.
     */
    suspend fun fetch(
        query: Q,
    ): T

    /**
     * Called by the store to save data to the local storage.
     * Called whenever either [fetch] is succeeded or when
     * [COMMIT_LOCAL_STORAGE][CommitMode.COMMIT_LOCAL_STORAGE]
     * is used when calling [load][BaseStoreBuilder.load].
     */
    suspend fun saveToLocalStorage(
        query: Q,
        data: T,
    )

    /**
     * Provides [Flow] for observing the data from local storage.
     */
    fun observeLocalStorage(query: Q): Flow<T>

}
