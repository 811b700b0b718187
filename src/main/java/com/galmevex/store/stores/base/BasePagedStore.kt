/*
 * Narrows the simple store to list values and adds a callback for each rendered index.
 */
package com.galmevex.store.stores.base

import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import kotlinx.coroutines.flow.Flow

interface BasePagedStore<T>: BaseSimpleStore<List<T>> {
    fun onItemRendered(index: Int)
    /**
     * Kotlin overrides cannot redeclare defaults, so request still defaults to null from the
     * parent.
     */
    override fun observe(request: LoadRequest?): Flow<StoreResult<List<T>>>
}
