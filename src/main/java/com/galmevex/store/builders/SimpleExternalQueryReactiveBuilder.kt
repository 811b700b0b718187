package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveContract
import com.galmevex.store.stores.simple.SimpleQueryStore

/**
 * Builds a reactive store that reloads with each query of an outside flow, after the debounce.
 */
interface SimpleExternalQueryReactiveBuilder<Q : Any, T : Any> : BaseBuilder<SimpleExternalQueryReactiveBuilder<Q, T>> {

    fun build(contract: SimpleQueryReactiveContract<Q, T>): SimpleQueryStore<Q, T>

}
