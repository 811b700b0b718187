package com.galmevex.store.stores.keyed

suspend fun <Key : Any, T> KeyedStore<Key, T>.updateIfSuccess(key: Key, updater: suspend (T) -> T) {
    // Emits exactly once, with the updater applied to this key's current value.
    optimisticUpdate(key) { emit(updater(it)) }
}
