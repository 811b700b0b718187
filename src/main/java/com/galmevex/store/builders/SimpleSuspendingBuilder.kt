package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleSuspendingContract
import com.galmevex.store.stores.simple.SimpleStore

/**
 * Builds a store of one value from a SimpleSuspendingContract: local storage is read before
 * each fetch, and a fetched value that differs is saved.
 */
interface SimpleSuspendingBuilder<T : Any> : BaseBuilder<SimpleSuspendingBuilder<T>> {

    fun <Key : Any> withKeys(): SimpleKeyedSuspendingBuilder<Key, T>

    fun <Q : Any> withQuery(initialQuery: Q, debounceMillis: Long): SimpleQuerySuspendingBuilder<Q, T>

    fun build(contract: SimpleSuspendingContract<T>): SimpleStore<T>

}
