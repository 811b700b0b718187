package com.galmevex.store.contracts

import kotlinx.coroutines.flow.Flow

/**
 * A contract for a keyed store, that [fetches][fetch] internal data with a given [key][Key].
 * The fetched data is then stored in the [local storage][saveToLocalStorage] and then [observed][observeLocalStorage]
 * via a provided [Flow]. [T] is the data type.
 */
interface SimpleKeyedReactiveContract<Key : Any, T : Any> {

    /**
     * Loads required data from web (REST API, GraphQL, etc). Called whenever [load][BaseStoreBuilder.load]
     * is called or if [LoadRequest] is an instance of [FromWeb] and
     * [must fetch][BaseStoreBuilder.cacheValueValidator] breaks the cache.
     *
     * @return the loaded and prepared for caching and further delivery, data.
     */
    suspend fun fetch(
        key: Key
    ): T

    /**
     * Provides [Flow] for observing the data from local storage.
     */
    fun observeLocalStorage(key: Key): Flow<T>

    /**
     * Called by the store to save data to the local storage.
     * Called whenever [fetch] is succeeded.
     */
    suspend fun saveToLocalStorage(key: Key, data: T)

}
