package com.galmevex.store.contracts

/**
 * The client contract to create a queriable simple store with suspending functions.
 */
interface SimpleQuerySuspendingContract<Q : Any, T : Any> {

    /**
     * Loads required data from web (REST API, GraphQL, etc). Called whenever [load][BaseStoreBuilder.load]
     * is called or if [LoadRequest] is an instance of [FromWeb] and
     * [must fetch][BaseStoreBuilder.cacheValueValidator] breaks the cache.
     *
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
    suspend fun saveToLocalStorage(query: Q, data: T)

    /**
     * Called by the store to retrieve data from the local storage.
     * Is called when a [load] is called with FromLocal load request or
     * when the repository needs to emit something new after [fetch] is called.
     */
    suspend fun loadFromLocalStorage(query: Q): T

}
