/*
 * Runs an optimistic update on a cached value: each value the updater emits goes to the cache with
 * the old metadata, and if the updater throws, the old value is written back unless the cache has
 * changed since.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.Container
import com.galmevex.container.ContainerValue
import com.galmevex.container.successContainer
import com.galmevex.store.stores.base.OptimisticUpdateScope
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun <T> processOptimisticUpdate(
    getter: () -> ContainerValue<T>?,
    setToCache: (Container<T>) -> Unit,
    updater: suspend OptimisticUpdateScope<T>.(T) -> Unit
) {
    // With no cached value, the updater never runs.
    val oldValue = getter() ?: return
    val optimisticValueReference = AtomicReference<Container.Success<T>?>(null)
    val scope = object : OptimisticUpdateScope<T> {
        override suspend fun emit(optimisticValue: T) {
            val container = successContainer(optimisticValue, oldValue.metadata)
            optimisticValueReference.set(container)
            setToCache(container)
        }
    }
    try {
        updater(scope, oldValue.value)
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        // restore the old value unless the cached value has been replaced meanwhile
        val optimisticValue = optimisticValueReference.get()?.value
        val latest = getter()
        // This is an identity check against the last emitted value, so a newer cache entry set in
        // the meantime is not overwritten.
        if (optimisticValue === latest?.value) {
            setToCache(successContainer(oldValue.value, oldValue.metadata))
        }
        throw e
    }
}
