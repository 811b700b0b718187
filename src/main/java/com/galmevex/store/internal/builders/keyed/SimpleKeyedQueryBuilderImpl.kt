/*
 * Builds keyed query stores that only fetch. The store gets fetch by method reference, a no-op
 * save and an empty storage flow, plus the query settings and the shared config.
 */
package com.galmevex.store.internal.builders.keyed

import com.galmevex.store.builders.SimpleKeyedQueryBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQueryContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.stores.keyed.KeyedQueryStore
import kotlinx.coroutines.flow.emptyFlow

/**
 * Holds the initial query and debounce until build.
 */
internal class SimpleKeyedQueryBuilderImpl<Key : Any, Q : Any, T : Any>(
    private val initialQuery: Q,
    private val debounceMillis: Long,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleKeyedQueryBuilder<Key, Q, T>> = BaseBuilderImpl(config)
) : SimpleKeyedQueryBuilder<Key, Q, T>, BaseBuilder<SimpleKeyedQueryBuilder<Key, Q, T>> by sharedBuilder {

    init {
        sharedBuilder.setReference(this)
    }

    /**
     * getInitialQuery ignores the key, so every key starts from the same initialQuery. Values come
     * only from contract.fetch(key, query), because saving does nothing and the storage flow is
     * empty.
     */
    override fun build(contract: SimpleKeyedQueryContract<Key, Q, T>): KeyedQueryStore<Key, Q, T> {
        return KeyedQueryStoreImpl<Key, Q, T>(
            onFetch = contract::fetch,
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
            getInitialQuery = { initialQuery },
            queryDebounceMillis = debounceMillis,
        )
    }
}
