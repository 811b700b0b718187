// Stand-in for the container library com.galmevex.container, which can't be had here: the load of
// one cache entry, fed through an emitter.
package com.galmevex.container.subject

import com.galmevex.container.ContainerMetadata

fun interface ValueLoader<out T> {
    suspend fun load(emitter: ValueEmitter<T>)
}

fun interface ValueEmitter<in T> {
    /** A value emitted with [notifyObservers] false is not published to the entry's listeners. */
    suspend fun emit(value: T, metadata: ContainerMetadata, notifyObservers: Boolean)
}
