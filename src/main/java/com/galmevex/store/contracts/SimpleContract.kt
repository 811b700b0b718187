package com.galmevex.store.contracts

/**
 * The client contract to create a simple store. [T] is the data type.
 */
interface SimpleContract<T> {

    /**
     * Loads required data from web (REST API, GraphQL, etc). Called only when [load][BaseStoreBuilder.load]
     * is called or when a [LoadRequest] is an instance of [FromWeb] and
     * [must fetch][BaseStoreBuilder.cacheValueValidator] break the cache.
     *
     * @return the loaded and prepared for caching and further delivery, data.
     */
    suspend fun fetch(): T

}
