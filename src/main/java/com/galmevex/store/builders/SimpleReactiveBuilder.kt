package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleReactiveContract
import com.galmevex.store.stores.simple.SimpleStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Builds a store whose fetched value is saved to local storage, and whose local storage changes
 * reach its observers.
 */
interface SimpleReactiveBuilder<T : Any> : BaseBuilder<SimpleReactiveBuilder<T>> {

    fun <Key : Any> withKeys(): SimpleKeyedReactiveBuilder<Key, T>

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleQueryReactiveBuilder<Q, T>

    fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long,
        queryFlow: () -> Flow<Q>
    ): SimpleExternalQueryReactiveBuilder<Q, T>

    /**
     * The initial query is the StateFlow's value.
     */
    fun <Q : Any> withQuery(
        debounceMillis: Long,
        queryFlow: () -> StateFlow<Q>
    ): SimpleExternalQueryReactiveBuilder<Q, T>

    fun disableFetcher(): SimpleReactiveNoFetcherBuilder<T>

    fun build(
        onFetch: suspend () -> T,
        onSaveToStorage: suspend (T) -> Unit,
        onObserveStorage: () -> Flow<T>
    ): SimpleStore<T>

    fun build(contract: SimpleReactiveContract<T>): SimpleStore<T>

}
