/*
 * Query stage of the suspending chain. The store fetches by query and both saves to and loads from
 * local storage through one-shot suspend calls instead of a watched flow. The initial query and
 * debounce delay are kept for build or handed to the keyed form.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleKeyedQuerySuspendingBuilder
import com.galmevex.store.builders.SimpleQuerySuspendingBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQuerySuspendingContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedQuerySuspendingBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleQueryStore
import com.galmevex.store.stores.simple.SimpleQueryStore
import kotlinx.coroutines.flow.emptyFlow

internal class SimpleQuerySuspendingBuilderImpl<Q : Any, T : Any>(
    private val initialQuery: Q,
    private val debounceMillis: Long,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleQuerySuspendingBuilder<Q, T>> = BaseBuilderImpl(config)
) : SimpleQuerySuspendingBuilder<Q, T>, BaseBuilder<SimpleQuerySuspendingBuilder<Q, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Keeps the storage form, so storage support survives adding keys.
     */
    override fun <Key : Any> withKeys(): SimpleKeyedQuerySuspendingBuilder<Key, Q, T> {
        return SimpleKeyedQuerySuspendingBuilderImpl(initialQuery, debounceMillis, config)
    }

    /**
     * Observing yields emptyFlow, so stored data is read only through loadFromLocalStorage(query).
     * That call may return null, which is also what the store's default loader returns.
     */
    override fun build(contract: SimpleQuerySuspendingContract<Q, T>): SimpleQueryStore<Q, T> {
        return KeyedQueryStoreImpl<Unit, Q, T>(
            onFetch = { _, query -> contract.fetch(query) },
            onSaveToStorage = { _, query, data -> contract.saveToLocalStorage(query, data) },
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
            onLoadFromStorage = { _, query -> contract.loadFromLocalStorage(query) },
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        ).asSimpleQueryStore()
    }
}
