/*
 * Adds to the base store a way to observe results as a flow, where the request may be left out.
 */
package com.galmevex.store.stores.base

import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import kotlinx.coroutines.flow.Flow

interface BaseSimpleStore<T>: BaseStore<T> {
    fun observe(request: LoadRequest? = null): Flow<StoreResult<T>>
}
