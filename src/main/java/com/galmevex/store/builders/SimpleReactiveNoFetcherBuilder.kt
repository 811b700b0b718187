/*
 * Declares the root of the no-fetcher chain. From here the builder adds keys, a submitted query or
 * a query taken from an outside flow, or builds a store that only observes.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleReactiveNoFetcherContract
import com.galmevex.store.stores.simple.SimpleStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Builds a store whose values come only from an observed flow.
 */
interface SimpleReactiveNoFetcherBuilder<T> : BaseBuilder<SimpleReactiveNoFetcherBuilder<T>> {

    /**
     * Switches to a store with one observed flow for each key.
     */
    fun <Key : Any> withKeys(): SimpleKeyedReactiveNoFetcherBuilder<Key, T>

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleQueryReactiveNoFetcherBuilder<Q, T>

    /**
     * Queries come from the flow that queryFlow returns, starting from initialQuery.
     */
    fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long,
        queryFlow: () -> Flow<Q>
    ): SimpleExternalQueryReactiveNoFetcherBuilder<Q, T>

    /**
     * Takes no initial query; a StateFlow always has a current value.
     */
    fun <Q : Any> withQuery(
        debounceMillis: Long,
        queryFlow: () -> StateFlow<Q>
    ): SimpleExternalQueryReactiveNoFetcherBuilder<Q, T>

    fun build(contract: SimpleReactiveNoFetcherContract<T>): SimpleStore<T>

    /**
     * A shortcut for build(contract) when the contract only observes.
     */
    fun build(onObserve: () -> Flow<T>): SimpleStore<T>

}
