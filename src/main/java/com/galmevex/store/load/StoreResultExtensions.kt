package com.galmevex.store.load

import com.galmevex.container.Container

fun <T> Container<T>.toStoreResult(): StoreResult<T> = when (this) {
    is Container.Success -> StoreResult.Loaded(value, metadata)
    is Container.Error -> StoreResult.Failed(exception, metadata)
    Container.Pending -> StoreResult.Loading
}

/** Loading with no value shown; a kept value that reloads behind is not foreground loading. */
fun StoreResult<*>.isForegroundLoading(): Boolean = this is StoreResult.Loading

val StoreResult<*>.isCompleted: Boolean get() = this is StoreResult.Completed

fun <T> StoreResult<T>.getOrNull(): T? = (this as? StoreResult.Loaded)?.value

fun StoreResult<*>.failureOrNull(): Exception? = (this as? StoreResult.Failed)?.exception

/** This result with [other]'s metadata added; a lookup finds [other]'s parts first. */
fun <T> StoreResult<T>.withMetadataFrom(other: StoreResult<*>): StoreResult<T> = this + other.metadata
