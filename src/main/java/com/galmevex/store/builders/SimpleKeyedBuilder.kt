/*
 * Declares the keyed step: one store for each key, fetched through SimpleKeyedContract, with an
 * optional query step.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedContract
import com.galmevex.store.stores.keyed.KeyedStore

/**
 * Builds a store of one value a key.
 */
interface SimpleKeyedBuilder<Key : Any, T : Any> : BaseBuilder<SimpleKeyedBuilder<Key, T>> {

    /**
     * The implementation passes its config on, so settings made earlier stay in force.
     */
    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleKeyedQueryBuilder<Key, Q, T>

    fun build(contract: SimpleKeyedContract<Key, T>): KeyedStore<Key, T>

}
