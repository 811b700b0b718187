/*
 * Starts the non-paged builder chain, creating a SharedConfig unless one is given. The same config
 * object is handed to whichever next stage is chosen: keyed, query, reactive or suspending. build
 * makes the plainest store, a KeyedQueryStoreImpl with Unit key and query that only fetches.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleBuilder
import com.galmevex.store.builders.SimpleKeyedBuilder
import com.galmevex.store.builders.SimpleQueryBuilder
import com.galmevex.store.builders.SimpleReactiveBuilder
import com.galmevex.store.builders.SimpleSuspendingBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.builders.keyed.SimpleKeyedBuilderImpl
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleStore
import com.galmevex.store.stores.simple.SimpleStore
import kotlinx.coroutines.flow.emptyFlow

/**
 * When config is left at its default, the delegate is built on that same new object, so both share
 * it.
 */
internal class SimpleBuilderImpl<T : Any>(
    private val config: SharedConfig = SharedConfig(),
    sharedBuilder: BaseBuilderImpl<SimpleBuilder<T>> = BaseBuilderImpl(config)
) : SimpleBuilder<T>, BaseBuilder<SimpleBuilder<T>> by sharedBuilder {

    /**
     * Makes inherited setters return this SimpleBuilder for chaining.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * The keyed stage comes from another package but receives the same config object.
     */
    override fun <Key : Any> withKeys(): SimpleKeyedBuilder<Key, T> {
        return SimpleKeyedBuilderImpl(config)
    }

    /**
     * The initial query and delay are passed as constructor values, not stored in SharedConfig.
     */
    override fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleQueryBuilder<Q, T> {
        return SimpleQueryBuilderImpl(initialQuery, debounceMillis, config)
    }

    override fun reactive(): SimpleReactiveBuilder<T> {
        return SimpleReactiveBuilderImpl(config)
    }

    override fun suspending(): SimpleSuspendingBuilder<T> {
        return SimpleSuspendingBuilderImpl(config)
    }

    /**
     * No storage is wired here. Saving does nothing, observing gives emptyFlow and loading keeps
     * its default of null, so values come only from contract.fetch.
     */
    override fun build(contract: SimpleContract<T>): SimpleStore<T> {
        return KeyedQueryStoreImpl<Unit, Unit, T>(
            onFetch = { _, _ -> contract.fetch() },
            onSaveToStorage = { _, _, _ -> },
            onObserveStorage = { _, _ -> emptyFlow() },
            config = config,
        ).asSimpleStore()
    }
}
