/*
 * Adapts SimpleKeyedContract to KeyedQueryStoreImpl with Unit as the query type, so a store is
 * built for each key. The BaseBuilder steps are delegated to a BaseBuilderImpl that writes the
 * same SharedConfig. withQuery carries that config on to the query builder.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedBuilder
import com.galmevex.store.builders.SimpleKeyedQueryBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedStore
import kotlinx.coroutines.flow.emptyFlow

internal class SimpleKeyedBuilderImpl<Key : Any, T : Any>(
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleKeyedBuilder<Key, T>> = BaseBuilderImpl(config)
) : SimpleKeyedBuilder<Key, T>, BaseBuilder<SimpleKeyedBuilder<Key, T>> by sharedBuilder {

    init {
        // The delegate is created as a default argument, before this object exists, so it receives
        // the builder here.
        sharedBuilder.setReference(this)
    }

    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleKeyedQueryBuilder<Key, Q, T> {
        // The config is passed by reference, so settings made before withQuery still apply.
        return SimpleKeyedQueryBuilderImpl(initialQuery, debounceMillis, config)
    }

    override fun build(contract: SimpleKeyedContract<Key, T>): KeyedStore<Key, T> {
        // Saving does nothing and storage observes an empty flow, so fetch is the only source of
        // values.
        return KeyedQueryStoreImpl<Key, Unit, T>(
            onFetch = { key, _ -> contract.fetch(key) },
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
        )
    }
}
