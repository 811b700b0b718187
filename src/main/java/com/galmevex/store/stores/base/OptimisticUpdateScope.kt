/*
 * Gives an optimistic updater a suspending emit for its provisional value.
 */
package com.galmevex.store.stores.base

interface OptimisticUpdateScope<T> {
    suspend fun emit(optimisticValue: T)
}
