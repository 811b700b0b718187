/*
 * Declares the query step of the reactive chain, which can still add keys before build.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveContract
import com.galmevex.store.stores.simple.SimpleQueryStore

/**
 * The query form of SimpleReactiveBuilder.
 */
interface SimpleQueryReactiveBuilder<Q : Any, T : Any> : BaseBuilder<SimpleQueryReactiveBuilder<Q, T>> {

    /**
     * Adds keys after the query, so each key then carries its own query.
     */
    fun <Key : Any> withKeys(): SimpleKeyedQueryReactiveBuilder<Key, Q, T>

    fun build(contract: SimpleQueryReactiveContract<Q, T>): SimpleQueryStore<Q, T>

}
