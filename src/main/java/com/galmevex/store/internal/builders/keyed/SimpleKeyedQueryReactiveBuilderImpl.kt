/*
 * Builds keyed query stores whose contract fetches, saves and observes local storage for each key
 * and query. The shared BaseBuilderImpl writes the config that the store gets.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedQueryReactiveBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQueryReactiveContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedQueryStore

/**
 * The initial query and debounce come from the keyed reactive builder's withQuery.
 */
internal class SimpleKeyedQueryReactiveBuilderImpl<Key : Any, Q : Any, T : Any>(
    private val initialQuery: Q,
    private val debounceMillis: Long,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleKeyedQueryReactiveBuilder<Key, Q, T>> = BaseBuilderImpl(config)
) : SimpleKeyedQueryReactiveBuilder<Key, Q, T>, BaseBuilder<SimpleKeyedQueryReactiveBuilder<Key, Q, T>> by sharedBuilder {

    init {
        sharedBuilder.setReference(this)
    }

    /**
     * The three contract functions are passed as method references. The lambda for the initial
     * query ignores the key, so each key starts from the same initialQuery.
     */
    override fun build(contract: SimpleKeyedQueryReactiveContract<Key, Q, T>): KeyedQueryStore<Key, Q, T> {
        return KeyedQueryStoreImpl<Key, Q, T>(
            onFetch = contract::fetch,
            onSaveToStorage = contract::saveToLocalStorage,
            onObserveStorage = contract::observeLocalStorage,
            config = config,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        )
    }
}
