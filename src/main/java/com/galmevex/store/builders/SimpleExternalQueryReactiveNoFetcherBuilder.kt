package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveNoFetcherContract
import com.galmevex.store.stores.simple.SimpleQueryStore
import kotlinx.coroutines.flow.Flow

/**
 * Builds a store without fetcher that follows the queries of an outside flow, after the debounce.
 */
interface SimpleExternalQueryReactiveNoFetcherBuilder<Q : Any, T> : BaseBuilder<SimpleExternalQueryReactiveNoFetcherBuilder<Q, T>> {

    fun build(contract: SimpleQueryReactiveNoFetcherContract<Q, T>): SimpleQueryStore<Q, T>

    fun build(onObserve: (Q) -> Flow<T>): SimpleQueryStore<Q, T>

}
