/*
 * Sends one invalidation to every key that is currently active.
 */
package com.galmevex.store.stores.keyed

import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata

fun <Key : Any, T> KeyedStore<Key, T>.invalidateAllAsync(metadata: ContainerMetadata = EmptyMetadata) {
    // Reads activeKeys.value once and gives every key the same metadata; an empty set invalidates
    // nothing.
    activeKeys.value.forEach { invalidateAsync(it, metadata) }
}
