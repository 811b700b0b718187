/*
 * Entry builder for a store that holds one reactive value with no keys. Each configuration call
 * (keys, query, no fetcher) starts a more specific builder that receives only the shared config.
 * The common base options are delegated to sharedBuilder, and build turns fetch, save and observe
 * functions into a store.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleExternalQueryReactiveBuilder
import com.galmevex.store.builders.SimpleKeyedReactiveBuilder
import com.galmevex.store.builders.SimpleQueryReactiveBuilder
import com.galmevex.store.builders.SimpleReactiveBuilder
import com.galmevex.store.builders.SimpleReactiveNoFetcherBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleReactiveContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedReactiveBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleStore
import com.galmevex.store.stores.simple.SimpleStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal class SimpleReactiveBuilderImpl<T : Any>(
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleReactiveBuilder<T>> = BaseBuilderImpl(config)
) : SimpleReactiveBuilder<T>, BaseBuilder<SimpleReactiveBuilder<T>> by sharedBuilder {

    init {
        // Gives the delegated base builder this instance as its reference. This runs once at
        // construction, because a default sharedBuilder is made fresh for each instance.
        sharedBuilder.setReference(this)
    }

    override fun <Key : Any> withKeys(): SimpleKeyedReactiveBuilder<Key, T> {
        // Only config moves to the keyed builder. Key is chosen by the caller's type argument.
        return SimpleKeyedReactiveBuilderImpl(config)
    }

    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleQueryReactiveBuilder<Q, T> {
        return SimpleQueryReactiveBuilderImpl(
            initialQuery,
            debounceMillis,
            config,
        )
    }

    override fun <Q : Any> withQuery(
        initialQuery: Q,
        debounceMillis: Long,
        queryFlow: () -> Flow<Q>
    ): SimpleExternalQueryReactiveBuilder<Q, T> {
        return SimpleExternalQueryReactiveBuilderImpl(
            initialQuery = { initialQuery },
            debounceMillis = debounceMillis,
            queryFlow = queryFlow,
            config = config,
        )
    }

    override fun <Q : Any> withQuery(
        debounceMillis: Long,
        queryFlow: () -> StateFlow<Q>
    ): SimpleExternalQueryReactiveBuilder<Q, T> {
        return SimpleExternalQueryReactiveBuilderImpl(
            initialQuery = { queryFlow().value },
            debounceMillis = debounceMillis,
            queryFlow = queryFlow,
            config = config,
        )
    }

    override fun disableFetcher(): SimpleReactiveNoFetcherBuilder<T> {
        return SimpleReactiveNoFetcherBuilderImpl(config)
    }

    override fun build(
        onFetch: suspend () -> T,
        onSaveToStorage: suspend (T) -> Unit,
        onObserveStorage: () -> Flow<T>
    ): SimpleStore<T> {
        // Reuses the keyed query store and ignores its key and query arguments, so a single value
        // is fetched, saved and observed. onRemove does nothing.
        return KeyedQueryStoreImpl<Unit, Unit, T>(
            onFetch = { _, _ -> onFetch() },
            onSaveToStorage = { _, _, data -> onSaveToStorage(data) },
            onObserveStorage = { _, _ -> onObserveStorage() },
            config = config,
            onRemove = { },
        ).asSimpleStore()
    }

    override fun build(contract: SimpleReactiveContract<T>): SimpleStore<T> {
        // Method references bind this contract instance, so the store calls the contract's own
        // fetch, save and observe methods.
        return build(
            onFetch = contract::fetch,
            onSaveToStorage = contract::saveToLocalStorage,
            onObserveStorage = contract::observeLocalStorage,
        )
    }

}
