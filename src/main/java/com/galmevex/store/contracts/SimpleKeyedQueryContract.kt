package com.galmevex.store.contracts

/**
 * The client contract to create a keyed unpaged simple (non-paged) store with a query. [T] is the data type,
 * [Key] is a key type, [Q] is the query type.
 */
interface SimpleKeyedQueryContract<Key : Any, Q : Any, T> {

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

}
