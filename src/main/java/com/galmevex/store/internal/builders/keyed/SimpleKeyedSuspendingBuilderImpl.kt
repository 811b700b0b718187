/*
 * Builds keyed suspending stores with Unit as the query type, reading and saving local storage
 * with suspending calls for each key. The shared BaseBuilderImpl writes the config that withQuery
 * hands on.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedQuerySuspendingBuilder
import com.galmevex.store.builders.SimpleKeyedSuspendingBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedSuspendingContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedStore
import kotlinx.coroutines.flow.emptyFlow

internal class SimpleKeyedSuspendingBuilderImpl<Key : Any, T : Any>(
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleKeyedSuspendingBuilder<Key, T>> = BaseBuilderImpl(config)
) : SimpleKeyedSuspendingBuilder<Key, T>, BaseBuilder<SimpleKeyedSuspendingBuilder<Key, T>> by sharedBuilder {

    init {
        sharedBuilder.setReference(this)
    }

    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleKeyedQuerySuspendingBuilder<Key, Q, T> {
        // The config is passed by reference, so settings made before this step stay in force.
        return SimpleKeyedQuerySuspendingBuilderImpl(initialQuery, debounceMillis, config)
    }

    /**
     * The lambdas drop the Unit query and call the contract with the key alone. Storage is never
     * observed, since its flow is empty. Stored values enter only through onLoadFromStorage, and
     * fetched values leave through saveToLocalStorage.
     */
    override fun build(contract: SimpleKeyedSuspendingContract<Key, T>): KeyedStore<Key, T> {
        return KeyedQueryStoreImpl<Key, Unit, T>(
            onFetch = { key, _ -> contract.fetch(key) },
            onSaveToStorage = { key, _, data -> contract.saveToLocalStorage(key, data) },
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
            onLoadFromStorage = { key, _ -> contract.loadFromLocalStorage(key) },
        )
    }
}
