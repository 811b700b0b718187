/*
 * Declares the keyed step for stores without a fetcher. It can branch to a query step, either
 * submitted or taken from a flow for each key, or it can build directly.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedReactiveNoFetcherContract
import com.galmevex.store.stores.keyed.KeyedStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The keyed form of SimpleReactiveNoFetcherBuilder.
 */
interface SimpleKeyedReactiveNoFetcherBuilder<Key : Any, T> : BaseBuilder<SimpleKeyedReactiveNoFetcherBuilder<Key, T>> {

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T>

    /**
     * Each key gets its query from the flow returned for that key, starting from initialQuery.
     */
    fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long,
        queryFlow: (Key) -> Flow<Q>
    ): SimpleKeyedExternalQueryReactiveNoFetcherBuilder<Key, Q, T>

    /**
     * Takes no initial query, unlike the overload above; a StateFlow always holds a current value.
     */
    fun <Q : Any> withQuery(
        debounceMillis: Long,
        queryFlow: (Key) -> StateFlow<Q>
    ): SimpleKeyedExternalQueryReactiveNoFetcherBuilder<Key, Q, T>

    fun build(contract: SimpleKeyedReactiveNoFetcherContract<Key, T>): KeyedStore<Key, T>

    /**
     * A shortcut that takes the observe function instead of a contract.
     */
    fun build(onObserve: (Key) -> Flow<T>): KeyedStore<Key, T>

}
