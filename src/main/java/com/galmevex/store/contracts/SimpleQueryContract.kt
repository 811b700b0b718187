package com.galmevex.store.contracts

/**
 * The client contract to create a queriable simple store. [T] is the data type, [Q] is the query type.
 */
interface SimpleQueryContract<Q, T> {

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

}
