/*
 * Mirrors the single-value store contract but gives every operation a key, so one store serves
 * many values. activeKeys publishes the current set of keys as a StateFlow. whenActive is narrowed
 * so its blocks receive a KeyedStore and it returns one.
 */
package com.galmevex.store.stores.keyed

import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.stores.base.OptimisticUpdateScope
import com.galmevex.store.stores.base.WithStoreLifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface KeyedStore<Key : Any, T> : WithStoreLifecycleOwner<KeyedStore<Key, T>> {
    val activeKeys: StateFlow<Set<Key>>
    
    fun get(key: Key): StoreResult<T>
    suspend fun invalidate(key: Key, metadata: ContainerMetadata = EmptyMetadata)
    fun invalidateAsync(key: Key, metadata: ContainerMetadata = EmptyMetadata)
    fun updateWith(key: Key, storeResult: StoreResult<T>)
    suspend fun optimisticUpdate(key: Key, updater: suspend OptimisticUpdateScope<T>.(T) -> Unit)
    
    fun observe(key: Key, request: LoadRequest? = null): Flow<StoreResult<T>>

    override fun whenActive(block: suspend (KeyedStore<Key, T>) -> Unit): KeyedStore<Key, T>
}

/**
 * The updater maps the key's current value, and its result is emitted as that key's optimistic
 * value.
 */
suspend fun <Key : Any, T> KeyedStore<Key, T>.updateIfSuccess(key: Key, updater: suspend (T) -> T) {
    optimisticUpdate(key) { emit(updater(it)) }
}
