/*
 * Declares the keyed step of the reactive chain, where each key fetches, saves and observes its
 * own storage.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedReactiveContract
import com.galmevex.store.stores.keyed.KeyedStore

/**
 * The keyed form of SimpleReactiveBuilder.
 */
interface SimpleKeyedReactiveBuilder<Key : Any, T : Any> : BaseBuilder<SimpleKeyedReactiveBuilder<Key, T>> {

    /**
     * The query builder it returns gets the same config.
     */
    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleKeyedQueryReactiveBuilder<Key, Q, T>

    fun build(contract: SimpleKeyedReactiveContract<Key, T>): KeyedStore<Key, T>

}
