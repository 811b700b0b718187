/*
 * Declares the query step for stores without a fetcher, whose values come from a flow chosen by
 * the current query.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveNoFetcherContract
import com.galmevex.store.stores.simple.SimpleQueryStore
import kotlinx.coroutines.flow.Flow

/**
 * The query form of SimpleReactiveNoFetcherBuilder.
 */
interface SimpleQueryReactiveNoFetcherBuilder<Q : Any, T> : BaseBuilder<SimpleQueryReactiveNoFetcherBuilder<Q, T>> {

    /**
     * Moves to keys while keeping the initial query and the debounce.
     */
    fun <Key : Any> withKeys(): SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T>

    fun build(contract: SimpleQueryReactiveNoFetcherContract<Q, T>): SimpleQueryStore<Q, T>

    /**
     * A shortcut that takes the observe function instead of a contract.
     */
    fun build(onObserve: (Q) -> Flow<T>): SimpleQueryStore<Q, T>

}
