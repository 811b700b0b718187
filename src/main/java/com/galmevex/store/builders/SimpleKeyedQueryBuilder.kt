package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQueryContract
import com.galmevex.store.stores.keyed.KeyedQueryStore

/**
 * Builds a store of one value a key, each key with its own query.
 */
interface SimpleKeyedQueryBuilder<Key : Any, Q : Any, T : Any> : BaseBuilder<SimpleKeyedQueryBuilder<Key, Q, T>> {

    fun build(contract: SimpleKeyedQueryContract<Key, Q, T>): KeyedQueryStore<Key, Q, T>

}
