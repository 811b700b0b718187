/*
 * Declares the keyed step of the suspending chain, where each key reads and saves local storage
 * with suspending calls.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedSuspendingContract
import com.galmevex.store.stores.keyed.KeyedStore

/**
 * Builds a store of one value a key.
 */
interface SimpleKeyedSuspendingBuilder<Key : Any, T : Any> : BaseBuilder<SimpleKeyedSuspendingBuilder<Key, T>> {

    /**
     * The returned query builder shares this builder's config.
     */
    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleKeyedQuerySuspendingBuilder<Key, Q, T>

    fun build(contract: SimpleKeyedSuspendingContract<Key, T>): KeyedStore<Key, T>

}
