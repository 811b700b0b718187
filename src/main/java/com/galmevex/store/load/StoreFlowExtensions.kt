/*
 * Extension operators over flows of StoreResult values that transform the Loaded payload, pass
 * Loading through and keep Failed as Failed. storeMap maps each value in place, while
 * storeFlatMapResultLatest switches to a new inner flow for every upstream result.
 * storeFlatMapLatest and storeListFlatMapLatest build on that switching operator. firstGetOrThrow
 * and filterLoaded unwrap payloads for callers that only want values.
 */
package com.galmevex.store.load

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

fun <T, R> Flow<StoreResult<T>>.storeMap(mapper: (T) -> R): Flow<StoreResult<R>> {
    return map {
        when (it) {
            is StoreResult.Failed -> it
            is StoreResult.Loaded -> try {
                // A throwing mapper turns this emission into Failed with the same metadata instead
                // of ending the flow, while CancellationException is rethrown so cancellation
                // still stops collection.
                StoreResult.Loaded(mapper(it.value), metadata = it.metadata)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                StoreResult.Failed(e, metadata = it.metadata)
            }
            is StoreResult.Loading -> it
        }
    }
}

fun <T, R> Flow<StoreResult<T>>.storeFlatMapResultLatest(mapper: (T) -> Flow<StoreResult<R>>): Flow<StoreResult<R>> {
    // Each new upstream result cancels the inner flow started for the previous one, so only the
    // latest value's mapped flow keeps emitting.
    return transformLatest {
        val resultFlow = when (it) {
            is StoreResult.Failed -> flowOf(StoreResult.Failed(it.exception, it.metadata))
            StoreResult.Loading -> flowOf(StoreResult.Loading)
            is StoreResult.Loaded -> {
                try {
                    mapper(it.value)
                        .map { newResult -> newResult.withMetadataFrom(it) }
                        // only exceptions become Failed results, other throwables propagate
                        .catch { e -> if (e is Exception) emit(StoreResult.Failed(e, it.metadata)) else throw e }
                } catch (e: Exception) {
                    // Rethrows if the coroutine was cancelled, so a cancellation is not reported
                    // as Failed.
                    currentCoroutineContext().ensureActive()
                    flowOf(StoreResult.Failed(e))
                }
            }
        }
        emitAll(resultFlow)
    }
}

fun <T, R> Flow<StoreResult<T>>.storeFlatMapLatest(mapper: (T) -> Flow<R>): Flow<StoreResult<R>> {
    return storeFlatMapResultLatest { input ->
        mapper(input).map { StoreResult.Loaded(it) }
    }
}

inline fun <T, V, reified R> Flow<StoreResult<List<T>>>.storeListFlatMapLatest(
    crossinline observer: (T) -> Flow<StoreResult<V>>,
    crossinline mapper: (T, StoreResult<V>) -> R
): Flow<StoreResult<List<R>>> {
    return storeFlatMapLatest { items ->
        if (items.isEmpty()) {
            // combine over no flows emits nothing, so an empty list needs its own single emission.
            flowOf(emptyList<R>())
        } else {
            val itemFlows = items
                .map { item ->
                    observer(item)
                        .map { mapper(item, it) }
                }
            // Emits nothing until every item flow has emitted once, then emits a list in input
            // order on each change.
            combine(itemFlows) { it.toList() }
        }
    }
}

suspend fun <T> Flow<StoreResult<T>>.firstGetOrThrow(): T {
    // Suspends until a completed result arrives; if the flow ends first, first throws
    // NoSuchElementException.
    val terminal = first { it.isCompleted }
    return when (terminal) {
        is StoreResult.Loaded -> terminal.value
        is StoreResult.Failed -> throw terminal.exception
        else -> error("first { } guarantees a terminal result")
    }
}

fun <T> Flow<StoreResult<T>>.filterLoaded(): Flow<T> {
    // Loading and Failed results are dropped.
    return filterIsInstance<StoreResult.Loaded<T>>()
        .map { it.value }
}
