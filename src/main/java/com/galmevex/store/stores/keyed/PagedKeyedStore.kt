/*
 * A keyed store of lists that is told which index was rendered under each key.
 */
package com.galmevex.store.stores.keyed

interface PagedKeyedStore<Key : Any, T> : KeyedStore<Key, List<T>> {
    fun onItemRendered(key: Key, index: Int)
}
