/*
 * Builds a single-value store whose data comes only from an observed flow, with no separate
 * fetcher. Shared options are delegated to a BaseBuilderImpl that is given a reference back to
 * this builder. The withKeys and withQuery overloads pass the same SharedConfig on to keyed or
 * query-aware builders. The build overloads wrap the flow in a Unit-keyed KeyedQueryStoreImpl and
 * expose it as a SimpleStore.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleExternalQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.SimpleKeyedReactiveNoFetcherBuilder
import com.galmevex.store.builders.SimpleQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.SimpleReactiveNoFetcherBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleReactiveNoFetcherContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedReactiveNoFetcherBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleStore
import com.galmevex.store.stores.simple.SimpleStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

internal class SimpleReactiveNoFetcherBuilderImpl<T>(
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleReactiveNoFetcherBuilder<T>>
        = BaseBuilderImpl(config)
) : SimpleReactiveNoFetcherBuilder<T>, BaseBuilder<SimpleReactiveNoFetcherBuilder<T>>
by sharedBuilder {

    init {
        // The delegate is built as a default argument before this object exists, so this init
        // block is the only place where it can receive this instance.
        sharedBuilder.setReference(this)
    }

    override fun <Key : Any> withKeys(): SimpleKeyedReactiveNoFetcherBuilder<Key, T> {
        // Only config carries over; the Key type is fixed by the caller at this call.
        return SimpleKeyedReactiveNoFetcherBuilderImpl(config)
    }

    override fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long
    ): SimpleQueryReactiveNoFetcherBuilder<Q, T> {
        // The query starts at initialQuery, and debounceMillis is passed through as
        // queryDebounceMillis.
        return SimpleQueryReactiveNoFetcherBuilderImpl(
            initialQuery = initialQuery,
            queryDebounceMillis = debounceMillis,
            config = config
        )
    }

    override fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long,
        queryFlow: () -> Flow<Q>
    ): SimpleExternalQueryReactiveNoFetcherBuilder<Q, T> {
        // The fixed initialQuery is wrapped in a lambda so that it matches the lazy form used by
        // the StateFlow overload below.
        return SimpleExternalQueryReactiveNoFetcherBuilderImpl(
            initialQuery = { initialQuery },
            debounceMillis = debounceMillis,
            queryFlow = queryFlow,
            config = config
        )
    }

    override fun <Q : Any> withQuery(
        debounceMillis: Long,
        queryFlow: () -> StateFlow<Q>
    ): SimpleExternalQueryReactiveNoFetcherBuilder<Q, T> {
        return SimpleExternalQueryReactiveNoFetcherBuilderImpl(
            initialQuery = { queryFlow().value },
            debounceMillis = debounceMillis,
            queryFlow = queryFlow,
            config = config
        )
    }

    override fun build(
        contract: SimpleReactiveNoFetcherContract<T>
    ): SimpleStore<T> {
        // The bound reference contract::observe makes the contract's observe the onObserve source
        // for the overload below.
        return build(contract::observe)
    }

    /**
     * onObserve is invoked anew for every load and every observation. A load suspends until that
     * new flow's first emission. onSaveToStorage is a no-op.
     */
    override fun build(onObserve: () -> Flow<T>): SimpleStore<T> {
        // Single-value store: both key and query are Unit
        return KeyedQueryStoreImpl<Unit, Unit, T>(
            onFetch = { _, _ -> onObserve().first() },
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = { _, _ -> onObserve() },
            config = config,
            onRemove = {}
        ).asSimpleStore()
    }
}
