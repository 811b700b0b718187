package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQuerySuspendingContract
import com.galmevex.store.stores.keyed.KeyedQueryStore

/**
 * Builds a store of one value a key, each key with its own query.
 */
interface SimpleKeyedQuerySuspendingBuilder<Key : Any, Q : Any, T : Any> : BaseBuilder<SimpleKeyedQuerySuspendingBuilder<Key, Q, T>> {

    fun build(contract: SimpleKeyedQuerySuspendingContract<Key, Q, T>): KeyedQueryStore<Key, Q, T>

}
