/*
 * Builds a keyed store whose values come only from an observed flow per key, with no separate
 * fetcher, or hands over to query-aware builders. Base builder settings are delegated to a
 * BaseBuilderImpl made from the same config, and every builder created here receives that config.
 * The build overloads end in one KeyedQueryStoreImpl configuration.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedExternalQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.SimpleKeyedQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.SimpleKeyedReactiveNoFetcherBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedReactiveNoFetcherContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

internal class SimpleKeyedReactiveNoFetcherBuilderImpl<Key : Any, T>(
    val config: SharedConfig,
    private val sharedBuilder: BaseBuilderImpl<SimpleKeyedReactiveNoFetcherBuilder<Key, T>> = BaseBuilderImpl(config)
) : SimpleKeyedReactiveNoFetcherBuilder<Key, T>,
    BaseBuilder<SimpleKeyedReactiveNoFetcherBuilder<Key, T>> by sharedBuilder {

    init {
        // Runs during construction, so the shared builder holds this instance before any delegated
        // method can be called.
        sharedBuilder.setReference(this)
    }

    override fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long,
    ): SimpleKeyedQueryReactiveNoFetcherBuilder<Key, Q, T> {
        return SimpleKeyedQueryReactiveNoFetcherBuilderImpl(initialQuery, debounceMillis, config)
    }

    override fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long,
        queryFlow: (Key) -> Flow<Q>
    ): SimpleKeyedExternalQueryReactiveNoFetcherBuilder<Key, Q, T> {
        return SimpleKeyedExternalQueryReactiveNoFetcherBuilderImpl(
            initialQuery = { initialQuery },
            debounceMillis = debounceMillis,
            queryFlow = queryFlow,
            config = config
        )
    }

    override fun <Q : Any> withQuery(
        debounceMillis: Long,
        queryFlow: (Key) -> StateFlow<Q>
    ): SimpleKeyedExternalQueryReactiveNoFetcherBuilder<Key, Q, T> {
        return SimpleKeyedExternalQueryReactiveNoFetcherBuilderImpl(
            initialQuery = { key -> queryFlow(key).value },
            debounceMillis = debounceMillis,
            queryFlow = queryFlow,
            config = config
        )
    }

    override fun build(contract: SimpleKeyedReactiveNoFetcherContract<Key, T>): KeyedStore<Key, T> {
        // The contract form only passes a bound reference to observe into the lambda overload
        // below.
        return build(contract::observe)
    }

    override fun build(onObserve: (Key) -> Flow<T>): KeyedStore<Key, T> {
        // Query type is Unit, so each key has a single query; saving and removal do nothing,
        // leaving onObserve as the only data source.
        return KeyedQueryStoreImpl<Key, Unit, T>(
            // without a fetcher, a fetch takes the first value of the observed flow
            onFetch = { key, _ -> onObserve(key).first() },
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = { key, _ -> onObserve(key) },
            config = config,
            onRemove = { }
        )
    }
}
