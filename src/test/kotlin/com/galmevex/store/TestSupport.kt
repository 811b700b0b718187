package com.galmevex.store

import com.galmevex.store.load.StoreResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent

/** Collects [flow] in the background for the rest of the test, and runs what is due now. */
fun <T> TestScope.observed(flow: Flow<T>): List<T> {
    val results = mutableListOf<T>()
    backgroundScope.launch { flow.toList(results) }
    runCurrent()
    return results
}

/** The result without metadata, to compare with a plain one. */
fun <T> StoreResult<T>.withoutMetadata(): StoreResult<T> = when (this) {
    is StoreResult.Loaded -> StoreResult.Loaded(value)
    is StoreResult.Failed -> StoreResult.Failed(exception)
    StoreResult.Loading -> this
}
