/*
 * Builds an outside-query store with no separate fetcher. One observe function supplies both the
 * fetched value and the watched local data. The contract overload only forwards contract::observe
 * to the function overload, so both overloads end in the same store.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleExternalQueryReactiveNoFetcherBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveNoFetcherContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleQueryStore
import com.galmevex.store.stores.simple.SimpleQueryStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal class SimpleExternalQueryReactiveNoFetcherBuilderImpl<Q : Any, T>(
    private val initialQuery: () -> Q,
    private val debounceMillis: Long,
    private val queryFlow: () -> Flow<Q>,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleExternalQueryReactiveNoFetcherBuilder<Q, T>> = BaseBuilderImpl(config)
) : SimpleExternalQueryReactiveNoFetcherBuilder<Q, T>, BaseBuilder<SimpleExternalQueryReactiveNoFetcherBuilder<Q, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Passes the contract's observe method, so both build paths share one setup.
     */
    override fun build(contract: SimpleQueryReactiveNoFetcherContract<Q, T>): SimpleQueryStore<Q, T> {
        return build(contract::observe)
    }

    /**
     * A fetch suspends until onObserve(query) emits and takes its first value. first() throws
     * NoSuchElementException if the flow completes without emitting. Saving is a no-op because the
     * data already comes from the observed source.
     */
    override fun build(onObserve: (Q) -> Flow<T>): SimpleQueryStore<Q, T> {
        return KeyedQueryStoreImpl<Unit, Q, T>(
            onFetch = { _, query -> onObserve(query).first() },
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = { _, query -> onObserve(query) },
            config = config,
            getInitialQuery = { initialQuery() },
            queryDebounceMillis = debounceMillis,
            externalQueryProvider = { queryFlow() },
        ).asSimpleQueryStore()
    }
}
