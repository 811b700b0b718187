/*
 * Streams cached values for one key and load request, each turned into a StoreResult and paired
 * with that request, and starts a reload first when the request source is Fresh.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.cache.listenReloadable
import com.galmevex.container.cache.reloadAsync
import com.galmevex.store.internal.load.getMetadata
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.LoadRequestSource
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.toStoreResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

internal class ObserveLatestTransform(
    private val key: Any?,
    private val store: CoreStore<*, *>
) {

    /**
     * Pairing each value with loadRequest lets a downstream accumulator tell which request
     * produced it.
     */
    suspend operator fun invoke(
        collector: FlowCollector<Pair<LoadRequest, StoreResult<*>>>,
        loadRequest: LoadRequest
    ) {
        // The same flow key is used for listening and reloading, so both act on the entry for this
        // store key and request.
        val flowKey = KeyRecord(key, loadRequest)
        collector.emitAll(
            store.cache.listenReloadable(
                flowKey = flowKey,
            )
                .map { loadRequest to it.toStoreResult() }
                .onStart {
                    // reload only when the load request source is "fresh"
                    if (loadRequest.requestSource == LoadRequestSource.Fresh) {
                        // Running in onStart starts the reload before the listen flow is
                        // collected, so its results can arrive through that same flow.
                        store.cache.reloadAsync(
                            flowKey = flowKey,
                            reloadStrategy = loadRequest.config,
                            reloadMetadata = loadRequest.getMetadata()
                        )
                    }
                }
        )
    }

}
