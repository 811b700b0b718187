/*
 * Declares the last builder step for keyed stores that have no fetcher and take each key's query
 * from its own outside flow.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQueryReactiveNoFetcherContract
import com.galmevex.store.stores.keyed.KeyedQueryStore
import kotlinx.coroutines.flow.Flow

/**
 * The keyed form of SimpleExternalQueryReactiveNoFetcherBuilder: each key follows its own query flow.
 */
interface SimpleKeyedExternalQueryReactiveNoFetcherBuilder<Key : Any, Q : Any, T> : BaseBuilder<SimpleKeyedExternalQueryReactiveNoFetcherBuilder<Key, Q, T>> {

    fun build(contract: SimpleKeyedQueryReactiveNoFetcherContract<Key, Q, T>): KeyedQueryStore<Key, Q, T>

    /**
     * Takes the observe function directly. In the implementation, build(contract) forwards to this
     * overload.
     */
    fun build(onObserve: (Key, Q) -> Flow<T>): KeyedQueryStore<Key, Q, T>

}
