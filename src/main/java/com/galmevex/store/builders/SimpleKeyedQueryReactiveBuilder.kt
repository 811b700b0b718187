/*
 * Declares the final step for keyed reactive stores that also take a query; build is its only
 * member.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleKeyedQueryReactiveContract
import com.galmevex.store.stores.keyed.KeyedQueryStore

/**
 * The keyed query form of SimpleReactiveBuilder.
 */
interface SimpleKeyedQueryReactiveBuilder<Key : Any, Q : Any, T : Any> : BaseBuilder<SimpleKeyedQueryReactiveBuilder<Key, Q, T>> {

    /**
     * The implementation passes fetch, save and observe to the store as method references.
     */
    fun build(contract: SimpleKeyedQueryReactiveContract<Key, Q, T>): KeyedQueryStore<Key, Q, T>

}
