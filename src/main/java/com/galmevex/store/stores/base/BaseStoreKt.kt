package com.galmevex.store.stores.base

/**
 * Emits exactly one optimistic value: the updater's result for the current value.
 */
suspend fun <T> BaseStore<T>.updateIfSuccess(updater: suspend (T) -> T) = this.optimisticUpdate { emit(updater(it)) }
