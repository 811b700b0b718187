package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQuerySuspendingContract
import com.galmevex.store.stores.simple.SimpleQueryStore

/**
 * Builds a store of one value that reloads with each submitted query, after the debounce.
 */
interface SimpleQuerySuspendingBuilder<Q : Any, T : Any> : BaseBuilder<SimpleQuerySuspendingBuilder<Q, T>> {

    fun <Key : Any> withKeys(): SimpleKeyedQuerySuspendingBuilder<Key, Q, T>

    fun build(contract: SimpleQuerySuspendingContract<Q, T>): SimpleQueryStore<Q, T>

}
