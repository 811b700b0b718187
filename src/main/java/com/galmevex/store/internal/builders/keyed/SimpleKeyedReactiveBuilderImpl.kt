/*
 * Builds keyed reactive stores with Unit as the query type: each key fetches, saves and observes
 * its own storage. The BaseBuilderImpl delegate writes the config that withQuery hands on.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedQueryReactiveBuilder
import com.galmevex.store.builders.SimpleKeyedReactiveBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedReactiveContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedStore

internal class SimpleKeyedReactiveBuilderImpl<Key : Any, T : Any>(
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleKeyedReactiveBuilder<Key, T>> = BaseBuilderImpl(config)
) : SimpleKeyedReactiveBuilder<Key, T>, BaseBuilder<SimpleKeyedReactiveBuilder<Key, T>> by sharedBuilder {

    init {
        sharedBuilder.setReference(this)
    }

    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleKeyedQueryReactiveBuilder<Key, Q, T> {
        // Both builders share the config, so cache, scope and loader settings made earlier still
        // apply after the query step.
        return SimpleKeyedQueryReactiveBuilderImpl(initialQuery, debounceMillis, config)
    }

    /**
     * Each lambda drops the Unit query argument and calls the contract with the key alone. For
     * example, a store save of (key, Unit, data) becomes saveToLocalStorage(key, data).
     */
    override fun build(contract: SimpleKeyedReactiveContract<Key, T>): KeyedStore<Key, T> {
        return KeyedQueryStoreImpl<Key, Unit, T>(
            onFetch = { key, _ -> contract.fetch(key) },
            onSaveToStorage = { key, _, data -> contract.saveToLocalStorage(key, data) },
            onObserveStorage = { key, _ -> contract.observeLocalStorage(key) },
            config = config,
        )
    }
}
