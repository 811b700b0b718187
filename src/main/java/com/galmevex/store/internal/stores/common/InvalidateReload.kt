/*
 * Forces a cache reload for one key and suspends until the reload flow completes.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.internal.load.getMetadata
import kotlinx.coroutines.flow.collect

internal class InvalidateReload(
    private val isByQuery: Boolean,
    private val key: KeyRecord<*>,
    private val store: CoreStore<*, *>,
    private val metadata: ContainerMetadata
) {

    suspend operator fun invoke() {
        // isByQuery picks the query config over the plain config as the reload strategy.
        val config = key.run { if (isByQuery) loadRequest.queryConfig else loadRequest.config }
        // The request's own metadata is combined with the given metadata through plus.
        store.cache.reload(
            flowKey = key,
            reloadStrategy = config,
            reloadMetadata = key.loadRequest.getMetadata() + metadata
        ).collect()
    }

}
