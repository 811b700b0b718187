/*
 * Declares the final step for keyed stores without a fetcher whose values follow an observed flow
 * for each key and query.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQueryReactiveNoFetcherContract
import com.galmevex.store.stores.keyed.KeyedQueryStore
import kotlinx.coroutines.flow.Flow

/**
 * The keyed query form of SimpleReactiveNoFetcherBuilder.
 */
interface SimpleKeyedQueryReactiveNoFetcherBuilder<Key : Any, Q : Any, T> : BaseBuilder<SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T>> {

    fun build(contract: SimpleKeyedQueryReactiveNoFetcherContract<Key, Q, T>): KeyedQueryStore<Key, Q, T>

    /**
     * Fetching takes the first value that this function's flow emits.
     */
    fun build(onObserve: (Key, Q) -> Flow<T>): KeyedQueryStore<Key, Q, T>

}
