package com.galmevex.store.contracts

/**
 * A contract for a keyed store, that fetches internal data from local storage and from the web, with a given [key] and a [query].
 * [T] is the data type.
 */
interface SimpleKeyedQuerySuspendingContract<Key : Any, Q : Any, T : Any> {

    /**
     * Loads required data from web (REST API, GraphQL, etc). Called whenever [load][BaseStoreBuilder.load]
     * is called or if [LoadRequest] is an instance of [FromWeb] and
     * [must fetch][BaseStoreBuilder.cacheValueValidator] breaks the cache.
     *
     * @return the loaded and prepared for caching and further delivery, data.
     */
    suspend fun fetch(
        key: Key,
        query: Q,
    ): T

    /**
     * Called by the store to save data to the local storage.
     * Called whenever [fetch] is succeeded.
     */
    suspend fun saveToLocalStorage(
        key: Key,
        query: Q,
        data: T,
    )

    /**
     * Called by the store to retrieve data from the local storage.
     * Is called when a [load] is called with FromLocal load request or
     * when the repository needs to emit something new after [fetch] is called.
     */
    suspend fun loadFromLocalStorage(
        key: Key,
        query: Q,
    ): T

}
