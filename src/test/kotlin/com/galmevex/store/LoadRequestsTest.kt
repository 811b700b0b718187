/*
 * Tests how the settings of a LoadRequest change what a simple store emits. A recording contract
 * serves as the source, and a fetch finishes once 11 ms of virtual time pass. Each test observes
 * the store, changes the source or the request, advances time, and checks the latest result and
 * its background load state.
 */
package com.galmevex.store

import com.galmevex.container.BackgroundLoadState
import com.galmevex.container.LocalSourceType
import com.galmevex.store.contracts.SimpleKeyedReactiveContract
import com.galmevex.store.contracts.SimpleSuspendingContract
import com.galmevex.store.exceptions.NoCachedDataException
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.failureOrNull
import com.galmevex.store.load.getOrNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoadRequestsTest {

    /** Fetches take 10 ms of virtual time. */
    private class Source : SimpleSuspendingContract<String> {
        var value = "v1"
        /**
         * When set, every fetch throws it after the delay.
         */
        var failure: Exception? = null
        var local = "local"
        val calls = mutableListOf<String>()

        override suspend fun fetch(): String {
            calls += "fetch"
            delay(10)
            failure?.let { throw it }
            return value
        }

        /**
         * Loads are recorded too, so a test can check whether local storage was read.
         */
        override suspend fun loadFromLocalStorage() = local.also { calls += "load" }

        override suspend fun saveToLocalStorage(data: String) {
            local = data
        }
    }

    /**
     * The default LoadRequest is used unless a test passes its own.
     */
    private fun TestScope.store(source: Source, request: LoadRequest = LoadRequest()) =
        StoreFactory.simpleStoreBuilder<String>().suspending()
            .setCoroutineScopeFactory { backgroundScope }
            .setLoadRequest(request)
            .build(source)

    @Test
    fun keepContentOnLoadKeepsTheValueWhileItReloads() = runTest {
        val source = Source()
        // keepContentOnLoad keeps v1 shown through the reload. freshMode sends each load to the
        // fetcher.
        val store = store(source, LoadRequest.builder().keepContentOnLoad().freshMode().build())
        val results = observed(store.observe())
        advanceTimeBy(11)
        source.value = "v2"
        store.invalidateAsync()
        // runCurrent starts the reload without advancing time, so the fetch is still in its delay
        // and v1 shows with a loading background state.
        runCurrent()
        assertEquals("v1", results.last().getOrNull())
        assertEquals(BackgroundLoadState.Loading, results.last().backgroundLoadState)
        advanceTimeBy(11)
        assertEquals("v2", results.last().getOrNull())
        assertEquals(BackgroundLoadState.Idle, results.last().backgroundLoadState)
    }

    @Test
    fun keepContentOnLoadAndErrorKeepsTheValueAfterAFailedReload() = runTest {
        val source = Source()
        // The failed reload keeps v1 as the value and reports the error only as the background
        // load state.
        val store = store(source, LoadRequest.builder().keepContentOnLoadAndError().build())
        val results = observed(store.observe())
        advanceTimeBy(11)
        val failure = IllegalStateException("offline")
        source.failure = failure
        store.invalidateAsync()
        advanceTimeBy(11)
        assertEquals("v1", results.last().getOrNull())
        assertEquals(BackgroundLoadState.Error(failure), results.last().backgroundLoadState)
    }

    @Test
    fun replaceErrorsOnReloadDecidesWhetherLoadingReplacesAFailure() = runTest {
        // Both settings start from a failed first load. With replace false the Failed result stays
        // during the reload; with true it is replaced by Loading.
        for (replace in listOf(false, true)) {
            val source = Source().apply { failure = IllegalStateException("offline") }
            val store = store(source, LoadRequest.builder().keepContentOnLoad(replaceErrorsOnReload = replace).build())
            val results = observed(store.observe())
            advanceTimeBy(11)
            assertTrue(results.last() is StoreResult.Failed)
            store.invalidateAsync()
            runCurrent()
            assertEquals(replace, results.last() is StoreResult.Loading)
        }
    }

    @Test
    fun freshModeSkipsLocalStorageAndFetchesAgainWhenObserved() = runTest {
        val source = Source()
        val store = store(source)
        val fresh = LoadRequest.builder().freshMode().build()
        val first = observed(store.observe(fresh))
        advanceTimeBy(11)
        val second = observed(store.observe(fresh))
        advanceTimeBy(11)
        // Two observers of a fresh request cause two fetches and never read local storage.
        assertEquals(listOf("fetch", "fetch"), source.calls)
        assertEquals("v1", first.last().getOrNull())
        assertEquals("v1", second.last().getOrNull())
    }

    @Test
    fun offlineModeGivesTheLocalValueOrNoCachedData() = runTest {
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().withKeys<Int>()
            .setCoroutineScopeFactory { backgroundScope }
            .setLoadRequest(LoadRequest.builder().offlineMode().build())
            .build(object : SimpleKeyedReactiveContract<Int, String> {
                override suspend fun fetch(key: Int): String = error("fetched")
                // Key 1's storage emits after 30 ms, while key 2's storage completes with nothing.
                override fun observeLocalStorage(key: Int) = flow { if (key == 1) { delay(30); emit("stored") } }
                override suspend fun saveToLocalStorage(key: Int, data: String) = Unit
            })
        val one = observed(store.observe(1))
        // 31 ms passes the storage delay. The offline load waits for that value instead of failing
        // at once.
        advanceTimeBy(31)
        val stored = one.last()
        assertEquals("stored", stored.getOrNull())
        assertEquals(LocalSourceType, stored.sourceType)
        // Nothing is stored and no fetch is allowed, so key 2 fails with NoCachedDataException. A
        // call to fetch would have thrown a different error.
        assertTrue(observed(store.observe(2)).last().failureOrNull() is NoCachedDataException)
    }

    @Test
    fun aNewRequestKeepsThePreviousResultUntilItLoads() = runTest {
        val source = Source()
        val requests = MutableStateFlow(LoadRequest())
        val store = StoreFactory.simpleStoreBuilder<String>().suspending()
            .setCoroutineScopeFactory { backgroundScope }
            .setLoadRequest(requests)
            .build(source)
        val results = observed(store.observe())
        advanceTimeBy(11)
        source.value = "v2"
        // Switching the request flow to a fresh request loads v2. The results are only null
        // (initial loading), v1 and v2, so no Loading appears between v1 and v2.
        requests.value = LoadRequest.builder().freshMode().build()
        advanceTimeBy(11)
        assertEquals(listOf(null, "v1", "v2"), results.map { it.getOrNull() })
    }
}
