package com.galmevex.store.internal.stores.common

import com.galmevex.container.cache.ScopedLazyCache

// Wraps the block into a lambda executed within a ScopedLazyCache.
internal fun whenActive(block: suspend () -> Unit): suspend ScopedLazyCache.() -> Unit = {
    block()
}
