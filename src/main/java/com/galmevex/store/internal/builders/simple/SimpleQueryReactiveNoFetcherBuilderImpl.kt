/*
 * Builds an unkeyed query store with no fetcher, where all data comes from a caller-supplied
 * observe function. The builder holds the initial query, debounce time and shared config, and
 * passes common builder settings to a BaseBuilderImpl delegate that receives a reference back to
 * this builder. withKeys carries the same values into a keyed builder, while build wraps a keyed
 * store as a simple store.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleKeyedQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.SimpleQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveNoFetcherContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedQueryReactiveNoFetcherBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleQueryStore
import com.galmevex.store.stores.simple.SimpleQueryStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * The delegate defaults to a new BaseBuilderImpl over the same config object that this builder
 * keeps.
 */
internal class SimpleQueryReactiveNoFetcherBuilderImpl<Q: Any, T>(
    private val initialQuery: Q,
    private val queryDebounceMillis: Long,
    private val config: SharedConfig,
    private val delegate: BaseBuilderImpl<SimpleQueryReactiveNoFetcherBuilder<Q, T>> = BaseBuilderImpl(config)
): SimpleQueryReactiveNoFetcherBuilder<Q, T>, BaseBuilder<SimpleQueryReactiveNoFetcherBuilder<Q, T>> by delegate {

    init {
        // This runs during construction, so the delegate holds this builder before any delegated
        // method can be called.
        delegate.setReference(this)
    }

    override fun <Key : Any> withKeys(): SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T> {
        // Each call returns a new keyed builder, and this builder stays usable afterwards.
        return SimpleKeyedQueryReactiveNoFetcherBuilderImpl(
            initialQuery = initialQuery,
            queryDebounceMillis = queryDebounceMillis,
            config = config
        )
    }

    override fun build(contract: SimpleQueryReactiveNoFetcherContract<Q, T>): SimpleQueryStore<Q, T> {
        // The contract's observe method is passed as the function, so both build overloads produce
        // the same kind of store.
        return build(contract::observe)
    }

    /**
     * Loading takes only the first value that onObserve emits for the query. Saves do nothing
     * because this store has no fetcher to write to.
     */
    override fun build(onObserve: (Q) -> Flow<T>): SimpleQueryStore<Q, T> {
        // Single unkeyed store: Unit stands in for the key.
        return KeyedQueryStoreImpl<Unit, Q, T>(
            onFetch = { _, query -> onObserve(query).first() },
            onSaveToStorage = { _,_,_ -> },
            onObserveStorage = { _, query -> onObserve(query) },
            config = config,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = queryDebounceMillis

        ).asSimpleQueryStore()
    }
}
