/*
 * Suspending stage of the non-paged chain, for stores that save to and load from local storage
 * with one-shot calls. It passes the shared config to the keyed or query suspending stage, or it
 * builds a SimpleStore with Unit key and query.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleKeyedSuspendingBuilder
import com.galmevex.store.builders.SimpleQuerySuspendingBuilder
import com.galmevex.store.builders.SimpleSuspendingBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleSuspendingContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedSuspendingBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleStore
import com.galmevex.store.stores.simple.SimpleStore
import kotlinx.coroutines.flow.emptyFlow

internal class SimpleSuspendingBuilderImpl<T : Any>(
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleSuspendingBuilder<T>> = BaseBuilderImpl(config)
) : SimpleSuspendingBuilder<T>, BaseBuilder<SimpleSuspendingBuilder<T>> by sharedBuilder {

    /**
     * Makes inherited setters return this storage builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Returns the keyed storage stage with the same config object.
     */
    override fun <Key : Any> withKeys(): SimpleKeyedSuspendingBuilder<Key, T> {
        return SimpleKeyedSuspendingBuilderImpl(config)
    }

    /**
     * Returns the query storage stage, so storage support survives adding a query.
     */
    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleQuerySuspendingBuilder<Q, T> {
        return SimpleQuerySuspendingBuilderImpl(initialQuery, debounceMillis, config)
    }

    /**
     * Key and query are both Unit and are dropped, so a save call (Unit, Unit, data) becomes
     * saveToLocalStorage(data). Observing gives emptyFlow, so stored data is reached only through
     * loadFromLocalStorage.
     */
    override fun build(contract: SimpleSuspendingContract<T>): SimpleStore<T> {
        return KeyedQueryStoreImpl<Unit, Unit, T>(
            onFetch = { _, _ -> contract.fetch() },
            onSaveToStorage = { _, _, data -> contract.saveToLocalStorage(data) },
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
            onLoadFromStorage = { _, _ -> contract.loadFromLocalStorage() },
        ).asSimpleStore()
    }
}
