package com.galmevex.store.internal.stores.common

import com.galmevex.store.load.LoadRequest

/**
 * A store key paired with its load request.
 *
 * @param key current store key.
 */
@PublishedApi
internal data class KeyRecord<Key>(
    val key: Key,
    val loadRequest: LoadRequest
)
