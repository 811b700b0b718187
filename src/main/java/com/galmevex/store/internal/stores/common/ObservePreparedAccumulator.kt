package com.galmevex.store.internal.stores.common

import com.galmevex.store.internal.stores.common.CoreStore.PreparedResult
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.isForegroundLoading

/**
 * Combines the accumulated result with the next (load request, result) pair.
 * */
internal class ObservePreparedAccumulator {

    suspend operator fun invoke(
        acc: PreparedResult,
        pair: Pair<LoadRequest, StoreResult<*>>
    ): PreparedResult {
        val (currentLoadRequest, currentResult) = pair
        return when {
            // This check runs first, so a loading result for the current request does replace its
            // previous result.
            acc.loadRequest == currentLoadRequest -> {
                // Same load request: keep the request and take the new result
                acc.copy(result = currentResult)
            }
            // For a different request, the previous request's result stays visible until the new
            // request yields a non-loading result.
            currentResult.isForegroundLoading() -> {
                // New request is loading: keep the previous result, switch only the request
                acc.copy(loadRequest = currentLoadRequest)
            }
            else -> {
                // If the result is not Loading and has another request - just accept the result
                PreparedResult(currentResult, currentLoadRequest)
            }
        }
    }

}
