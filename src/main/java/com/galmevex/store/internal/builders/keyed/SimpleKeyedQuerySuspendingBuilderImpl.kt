/*
 * Builds keyed query stores whose contract fetches, saves and reads local storage with suspending
 * calls instead of observing it.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedQuerySuspendingBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQuerySuspendingContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedQueryStore
import kotlinx.coroutines.flow.emptyFlow

internal class SimpleKeyedQuerySuspendingBuilderImpl<Key : Any, Q : Any, T : Any>(
    private val initialQuery: Q,
    private val debounceMillis: Long,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleKeyedQuerySuspendingBuilder<Key, Q, T>> = BaseBuilderImpl(config)
) : SimpleKeyedQuerySuspendingBuilder<Key, Q, T>, BaseBuilder<SimpleKeyedQuerySuspendingBuilder<Key, Q, T>> by sharedBuilder {

    init {
        sharedBuilder.setReference(this)
    }

    /**
     * The storage flow is empty, so stored values reach the store only through onLoadFromStorage.
     * The lambda for the initial query ignores the key, so each key starts from the same
     * initialQuery.
     */
    override fun build(contract: SimpleKeyedQuerySuspendingContract<Key, Q, T>): KeyedQueryStore<Key, Q, T> {
        return KeyedQueryStoreImpl<Key, Q, T>(
            onFetch = contract::fetch,
            onSaveToStorage = contract::saveToLocalStorage,
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
            onLoadFromStorage = contract::loadFromLocalStorage,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        )
    }
}
