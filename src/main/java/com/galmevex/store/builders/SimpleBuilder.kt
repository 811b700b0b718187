package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleContract
import com.galmevex.store.stores.simple.SimpleStore

/**
 * Builds a store of one value from a SimpleContract; the steps lead to the other store kinds.
 */
interface SimpleBuilder<T : Any> : BaseBuilder<SimpleBuilder<T>> {

    fun <Key : Any> withKeys(): SimpleKeyedBuilder<Key, T>

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleQueryBuilder<Q, T>

    fun reactive(): SimpleReactiveBuilder<T>

    fun suspending(): SimpleSuspendingBuilder<T>

    fun build(contract: SimpleContract<T>): SimpleStore<T>

}
