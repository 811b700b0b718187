/*
 * Tests the helpers that map, flatten, filter and read flows of store results. It also tests
 * getOrNull and failureOrNull on a keyed store, and reducers built from store results. The reducer
 * test checks how updateState, a failure and a later value change the accumulated state.
 */
package com.galmevex.store

import com.galmevex.container.LocalSourceType
import com.galmevex.container.RemoteSourceType
import com.galmevex.container.reducer.ReducerOwner
import com.galmevex.store.contracts.SimpleKeyedContract
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.failureOrNull
import com.galmevex.store.load.filterLoaded
import com.galmevex.store.load.firstGetOrThrow
import com.galmevex.store.load.getOrNull
import com.galmevex.store.load.storeFlatMapLatest
import com.galmevex.store.load.storeListFlatMapLatest
import com.galmevex.store.load.storeMap
import com.galmevex.store.reducers.storeResultToReducer
import com.galmevex.store.reducers.toStoreResultReducer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class FlowExtensionsTest {

    private val failure = IllegalStateException("failed")

    @Test
    fun storeFlowExtensions() = runTest {
        val source = MutableStateFlow(1)
        val store = StoreFactory.simpleStoreBuilder<Int>().reactive().disableFetcher()
            .setCoroutineScopeFactory { backgroundScope }
            .build { source }
        // The mapped flow emits a1 for 1. For 2 it emits a2 and then throws. The test expects that
        // throw to appear as a Failed result.
        val mapped = observed(store.observe().storeFlatMapLatest { n -> flow { emit("a$n"); if (n == 2) throw failure } })
        assertEquals("a1", mapped.last().getOrNull())
        // The reactive store's value is reported as remote, and the failure keeps that source
        // type.
        assertEquals(RemoteSourceType, mapped.last().sourceType)
        source.value = 2
        runCurrent()
        assertSame(failure, mapped.last().failureOrNull())
        assertEquals(RemoteSourceType, mapped.last().sourceType)

        // 10 / 2 gives 5. 10 / 0 throws ArithmeticException inside storeMap, which is expected as
        // a Failed result carrying the LocalSourceType of the input, not as an error thrown from
        // the flow.
        val results = flowOf(StoreResult.Loading, StoreResult.Loaded(2, LocalSourceType), StoreResult.Loaded(0, LocalSourceType))
            .storeMap { 10 / it }.toList()
        assertEquals(listOf(StoreResult.Loading, StoreResult.Loaded(5, LocalSourceType)), results.take(2))
        assertEquals(LocalSourceType, results[2].sourceType)
        assertEquals(ArithmeticException::class, results[2].failureOrNull()!!::class)

        // Each item maps to item times 10 and is then added to itself, so 1 and 2 give 11 and 22.
        // The empty list must still produce a value, an empty list.
        for (items in listOf(listOf(1, 2), emptyList())) {
            val list = flowOf(StoreResult.Loaded(items))
                .storeListFlatMapLatest({ flowOf(StoreResult.Loaded(it * 10)) }) { item, result -> item + result.getOrNull()!! }
            assertEquals(items.map { it * 11 }, list.firstGetOrThrow())
        }

        // Loading is skipped and the first loaded value is returned. A Failed first result is
        // thrown as its exception.
        assertEquals(3, flowOf(StoreResult.Loading, StoreResult.Loaded(3)).firstGetOrThrow())
        assertSame(failure, runCatching { flowOf(StoreResult.Failed(failure)).firstGetOrThrow() }.exceptionOrNull())
        // The failure is dropped without ending the flow, so the later 2 still arrives.
        assertEquals(listOf(1, 2), flowOf(StoreResult.Loaded(1), StoreResult.Failed(failure), StoreResult.Loaded(2)).filterLoaded().toList())
    }

    @Test
    fun storeGetOrNullAndFailureOrNull() = runTest {
        val keyed = StoreFactory.simpleStoreBuilder<Int>().withKeys<Int>()
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleKeyedContract<Int, Int> {
                override suspend fun fetch(key: Int) = if (key > 0) key else throw failure
            })
        // Both keys are observed so that each gets a cache entry. A failed key then gives null
        // from getOrNull.
        observed(keyed.observe(1))
        observed(keyed.observe(-1))
        assertEquals(1, keyed.getOrNull(1))
        assertSame(failure, keyed.failureOrNull(-1))
        assertEquals(null, keyed.getOrNull(-1))
    }

    @Test
    fun reducersAccumulateRestartAndUpdateTheirState() = runTest {
        val source = MutableSharedFlow<StoreResult<Int>>()
        // The first value starts a one-item list, and each later value is appended to it.
        val reducer = source.storeResultToReducer({ listOf(it) }, { acc, v -> acc + v }, backgroundScope, SharingStarted.Eagerly)
        runCurrent()
        assertEquals(StoreResult.Loading, reducer.state.value)
        for (result in listOf(StoreResult.Loaded(1), StoreResult.Loaded(2))) source.emit(result)
        runCurrent()
        assertEquals(listOf(1, 2), reducer.state.value.getOrNull())
        // updateState works on the accumulated list, so [1, 2] becomes [1, 2, 10].
        reducer.updateState { it + 10 }
        runCurrent()
        assertEquals(listOf(1, 2, 10), reducer.state.value.getOrNull())
        source.emit(StoreResult.Failed(failure))
        // After the failure there is no loaded value for updateState to change, and the state
        // stays Failed.
        reducer.updateState { it + 20 }
        runCurrent()
        assertSame(failure, reducer.state.value.failureOrNull())
        // A new value restarts from the initial mapping, giving [3] rather than an append to the
        // earlier list.
        source.emit(StoreResult.Loaded(3))
        runCurrent()
        assertEquals(listOf(3), reducer.state.value.getOrNull())

        val owner = object : ReducerOwner {
            override val reducerCoroutineScope = backgroundScope
            override val reducerSharingStarted = SharingStarted.Eagerly
        }
        // 1 and then 2 sum to 3. A throwing updateState later turns the state into that failure.
        val sum = with(owner) { flowOf(1, 2).toStoreResultReducer({ it }, { acc, v -> acc + v }) }
        runCurrent()
        assertEquals(3, sum.state.value.getOrNull())
        sum.updateState { throw failure }
        runCurrent()
        assertSame(failure, sum.state.value.failureOrNull())
    }
}
