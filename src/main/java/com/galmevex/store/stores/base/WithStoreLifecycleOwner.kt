/*
 * Declares a hook that takes a suspending block over the store type and returns that type.
 */
package com.galmevex.store.stores.base

interface WithStoreLifecycleOwner<Store> {
    fun whenActive(block: suspend (Store) -> Unit): Store
}
