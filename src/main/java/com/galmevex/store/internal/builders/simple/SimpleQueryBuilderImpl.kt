/*
 * Query stage of the non-paged chain, with no storage. It keeps the initial query and debounce
 * delay and either passes them to the keyed query builder or builds a SimpleQueryStore. Both paths
 * use the same shared config object.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleKeyedQueryBuilder
import com.galmevex.store.builders.SimpleQueryBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedQueryBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleQueryStore
import com.galmevex.store.stores.simple.SimpleQueryStore
import kotlinx.coroutines.flow.emptyFlow

internal class SimpleQueryBuilderImpl<Q : Any, T : Any>(
    private val initialQuery: Q,
    private val debounceMillis: Long,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleQueryBuilder<Q, T>> = BaseBuilderImpl(config)
) : SimpleQueryBuilder<Q, T>, BaseBuilder<SimpleQueryBuilder<Q, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this query builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * The query settings travel with the builder, so keys can be added after the query without
     * losing them.
     */
    override fun <Key : Any> withKeys(): SimpleKeyedQueryBuilder<Key, Q, T> {
        return SimpleKeyedQueryBuilderImpl(initialQuery, debounceMillis, config)
    }

    /**
     * Only fetch is wired: saving does nothing and observing yields emptyFlow, so values come only
     * from contract.fetch(query). asSimpleQueryStore hides the Unit key.
     */
    override fun build(contract: SimpleQueryContract<Q, T>): SimpleQueryStore<Q, T> {
        return KeyedQueryStoreImpl<Unit, Q, T>(
            onFetch = { _, query -> contract.fetch(query) },
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        ).asSimpleQueryStore()
    }
}
