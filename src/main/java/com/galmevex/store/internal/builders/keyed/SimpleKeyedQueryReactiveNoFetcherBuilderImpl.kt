/*
 * Builds keyed query stores without a fetcher whose values are observed for each key and query.
 * Fetching is derived from the same observe function.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQueryReactiveNoFetcherContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedQueryStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Unlike the outside-flow variant, the initial query here is one value for every key.
 */
internal class SimpleKeyedQueryReactiveNoFetcherBuilderImpl<Key : Any, Q : Any, T>(
    private val initialQuery: Q,
    private val queryDebounceMillis: Long,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T>> = BaseBuilderImpl(config)
) : SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T>, BaseBuilder<SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T>> by sharedBuilder {

    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Forwards to build(onObserve), so both overloads create the same store.
     */
    override fun build(contract: SimpleKeyedQueryReactiveNoFetcherContract<Key, Q, T>): KeyedQueryStore<Key, Q, T> {
        return build(contract::observe)
    }

    /**
     * onFetch suspends until the observed flow emits once and returns that value. first() throws
     * NoSuchElementException if the flow completes empty. Saving is a no-op because the storage
     * flow itself supplies each value.
     */
    override fun build(onObserve: (Key, Q) -> Flow<T>): KeyedQueryStore<Key, Q, T> {
        return KeyedQueryStoreImpl<Key, Q, T>(
            onFetch = { key, query -> onObserve(key, query).first() },
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = onObserve,
            config = config,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = queryDebounceMillis,
        )
    }
}
