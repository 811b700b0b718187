package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryContract
import com.galmevex.store.stores.simple.SimpleQueryStore

/**
 * Builds a store of one value that reloads with each submitted query, after the debounce.
 */
interface SimpleQueryBuilder<Q : Any, T : Any> : BaseBuilder<SimpleQueryBuilder<Q, T>> {

    fun <Key : Any> withKeys(): SimpleKeyedQueryBuilder<Key, Q, T>

    fun build(contract: SimpleQueryContract<Q, T>): SimpleQueryStore<Q, T>

}
