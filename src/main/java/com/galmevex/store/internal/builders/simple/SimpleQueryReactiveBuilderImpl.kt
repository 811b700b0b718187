/*
 * Query stage of the reactive chain. The store fetches by query, saves results through the
 * contract and watches local storage for that query. The initial query and debounce delay are held
 * until build, or withKeys passes them to the keyed reactive builder along with the shared config.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleKeyedQueryReactiveBuilder
import com.galmevex.store.builders.SimpleQueryReactiveBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedQueryReactiveBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleQueryStore
import com.galmevex.store.stores.simple.SimpleQueryStore

internal class SimpleQueryReactiveBuilderImpl<Q : Any, T : Any>(
    private val initialQuery: Q,
    private val debounceMillis: Long,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleQueryReactiveBuilder<Q, T>> = BaseBuilderImpl(config)
) : SimpleQueryReactiveBuilder<Q, T>, BaseBuilder<SimpleQueryReactiveBuilder<Q, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this reactive query builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * Keeps the reactive form, so storage observation survives adding keys.
     */
    override fun <Key : Any> withKeys(): SimpleKeyedQueryReactiveBuilder<Key, Q, T> {
        return SimpleKeyedQueryReactiveBuilderImpl(initialQuery, debounceMillis, config)
    }

    /**
     * Each lambda drops the Unit key and passes the query through. No externalQueryProvider is
     * given, so it stays at its null default.
     */
    override fun build(contract: SimpleQueryReactiveContract<Q, T>): SimpleQueryStore<Q, T> {
        return KeyedQueryStoreImpl<Unit, Q, T>(
            onFetch = { _, query -> contract.fetch(query) },
            onSaveToStorage = { _, query, data -> contract.saveToLocalStorage(query, data) },
            onObserveStorage = { _, query -> contract.observeLocalStorage(query) },
            config = config,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        ).asSimpleQueryStore()
    }
}
