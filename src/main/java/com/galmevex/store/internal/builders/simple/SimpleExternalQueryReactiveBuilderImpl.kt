/*
 * Builds a query store whose query comes from a flow supplied from outside, while its data is also
 * watched in local storage. The initial query, debounce delay and query flow are all held here.
 * The initial query and query flow are functions that build wraps in new lambdas, so neither is
 * called while the store is being built.
 */
package com.galmevex.store.internal.builders.simple

import com.galmevex.store.builders.SimpleExternalQueryReactiveBuilder
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.contracts.SimpleQueryReactiveContract
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.internal.stores.KeyedQueryStoreImpl
import com.galmevex.store.internal.stores.asSimpleQueryStore
import com.galmevex.store.stores.simple.SimpleQueryStore
import kotlinx.coroutines.flow.Flow

internal class SimpleExternalQueryReactiveBuilderImpl<Q : Any, T : Any>(
    private val initialQuery: () -> Q,
    private val debounceMillis: Long,
    private val queryFlow: () -> Flow<Q>,
    private val config: SharedConfig,
    sharedBuilder: BaseBuilderImpl<SimpleExternalQueryReactiveBuilder<Q, T>> = BaseBuilderImpl(config)
) : SimpleExternalQueryReactiveBuilder<Q, T>, BaseBuilder<SimpleExternalQueryReactiveBuilder<Q, T>> by sharedBuilder {

    /**
     * Makes inherited setters return this builder.
     */
    init {
        sharedBuilder.setReference(this)
    }

    /**
     * The Unit key is dropped, so the contract always gets the query. Fetched data is saved with
     * saveToLocalStorage, local changes for that query arrive through observeLocalStorage, and
     * queryFlow feeds externalQueryProvider.
     */
    override fun build(contract: SimpleQueryReactiveContract<Q, T>): SimpleQueryStore<Q, T> {
        return KeyedQueryStoreImpl<Unit, Q, T>(
            onFetch = { _, query -> contract.fetch(query) },
            onSaveToStorage = { _, query, data -> contract.saveToLocalStorage(query, data) },
            onObserveStorage = { _, query -> contract.observeLocalStorage(query) },
            config = config,
            getInitialQuery = { initialQuery() },
            queryDebounceMillis = debounceMillis,
            externalQueryProvider = { queryFlow() },
        ).asSimpleQueryStore()
    }
}
