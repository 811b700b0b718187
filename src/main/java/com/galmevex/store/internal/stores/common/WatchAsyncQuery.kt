/*
 * Watches one store key: provider queries are submitted asynchronously, and debounced requests
 * trigger reloads.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.EmptyMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

internal suspend fun <Key, Q> CoroutineScope.watchAsyncQuery(store: CoreStore<Key, Q>, key: Key) {
    store.externalQueryProvider?.let { provider ->
        launch {
            // This runs as a child coroutine, so provider collection goes on alongside the request
            // collection below.
            provider(key).collect { query -> store.submitQueryAsync(key, query, EmptyMetadata) }
        }
    }
    // With no request flow for this key, the function returns, and only the provider job keeps
    // running.
    val requestFlow = store.asyncRequests[key] ?: return
    // The current value is skipped; only later requests trigger a forced reload.
    requestFlow
        .drop(1)
        .debounce(store.queryDebounceMillis)
        .collect { request ->
            store.invalidateAsync(key, request.metadata, true)
        }
}
