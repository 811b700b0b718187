/*
 * Checks simple stores without local storage: a plain store, keyed stores, stores with a submitted
 * query and its debounce, and a suspending store that reads local storage before fetching. Results
 * are collected with observed; query tests drive virtual time with advanceTimeBy to check when a
 * debounced query is fetched.
 */
package com.galmevex.store

import com.galmevex.container.RemoteSourceType
import com.galmevex.store.contracts.SimpleContract
import com.galmevex.store.contracts.SimpleKeyedContract
import com.galmevex.store.contracts.SimpleKeyedQueryContract
import com.galmevex.store.contracts.SimpleKeyedQuerySuspendingContract
import com.galmevex.store.contracts.SimpleQueryContract
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.getOrNull
import com.galmevex.store.stores.keyed.invalidateAllAsync
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class SimpleStoresTest {

    @Test
    fun simpleStoreGivesLoadingThenTheFetchedValue() = runTest {
        val store = StoreFactory.simpleStoreBuilder<String>()
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleContract<String> {
                override suspend fun fetch() = "value"
            })
        val results = observed(store.observe())
        assertEquals(listOf(StoreResult.Loading, StoreResult.Loaded("value")), results.map { it.withoutMetadata() })
        // get gives the same value the observer saw.
        assertEquals("value", store.get().getOrNull())
    }

    @Test
    fun keyedStoreLoadsEachKeyAndTracksActiveKeys() = runTest {
        val fetched = mutableListOf<Int>()
        val store = StoreFactory.simpleStoreBuilder<String>().withKeys<Int>()
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleKeyedContract<Int, String> {
                override suspend fun fetch(key: Int) = "value $key".also { fetched += key }
            })
        // Key 1 is observed by a job of its own, so cancelling it later ends that key's
        // observation alone.
        val one = backgroundScope.launch { store.observe(1).collect {} }
        val two = observed(store.observe(2))
        assertEquals("value 2", two.last().getOrNull())
        assertEquals("value 1", store.get(1).getOrNull())
        // activeKeys holds every key with an observer.
        assertEquals(setOf(1, 2), store.activeKeys.value)

        // Every active key is fetched again, in the order 1 then 2.
        store.invalidateAllAsync()
        runCurrent()
        assertEquals(listOf(1, 2, 1, 2), fetched)

        one.cancel()
        runCurrent()
        // Once its only observer is gone, key 1 leaves activeKeys.
        assertEquals(setOf(2), store.activeKeys.value)
    }

    @Test
    fun queryStoreFetchesWithTheSubmittedQuery() = runTest {
        // Starts with query "first" and a debounce of 100 ms.
        val store = StoreFactory.simpleStoreBuilder<String>().withQuery("first", 100)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleQueryContract<String, String> {
                override suspend fun fetch(query: String) = "value for $query"
            })
        val results = observed(store.observe())
        assertEquals("first", store.queryFlow.value)
        assertEquals("value for first", results.last().getOrNull())

        // submitQuery takes effect with no time passing, so the debounce does not delay it.
        store.submitQuery("second")
        runCurrent()
        assertEquals("second", store.queryFlow.value)
        assertEquals("value for second", results.last().getOrNull())
    }

    @Test
    fun asyncQueriesWithinTheDebounceLeadToOneFetchWithTheLast() = runTest {
        val queries = mutableListOf<String>()
        val store = StoreFactory.simpleStoreBuilder<String>().withQuery("first", 100)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleQueryContract<String, String> {
                override suspend fun fetch(query: String) = query.also { queries += it }
            })
        val results = observed(store.observe())
        // Queries arrive at 0, 50 and 100 ms, and each restarts the 100 ms wait, so only "abc" is
        // fetched, at 200 ms; at 199 ms nothing beyond "first" has been fetched.
        store.submitQueryAsync("a")
        advanceTimeBy(50)
        store.submitQueryAsync("ab")
        advanceTimeBy(50)
        store.submitQueryAsync("abc")
        advanceTimeBy(99)
        assertEquals(listOf("first"), queries)
        advanceTimeBy(2)
        assertEquals(listOf("first", "abc"), queries)
        assertEquals("abc", results.last().getOrNull())
    }

    @Test
    fun keyedQueryStoreChangesOnlyTheKeyOfTheSubmittedQuery() = runTest {
        // Every key starts with query "q"; 9 is the debounce in ms.
        val store = StoreFactory.simpleStoreBuilder<String>().withKeys<Int>().withQuery("q", 9)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleKeyedQueryContract<Int, String, String> {
                override suspend fun fetch(key: Int, query: String) = "$key $query"
            })
        val one = observed(store.observe(1))
        val two = observed(store.observe(2))
        store.submitQuery(1, "other")
        runCurrent()
        assertEquals("other", store.observeQueryFlow(1).value)
        assertEquals("q", store.observeQueryFlow(2).value)
        assertEquals("1 other", one.last().getOrNull())
        // Key 2 got one value only, so the query change of key 1 did not reload it.
        assertEquals(listOf("2 q"), two.mapNotNull { it.getOrNull() })

        // The async query for key 2 lands after the 9 ms debounce; observing key 3 meanwhile does
        // not disturb it.
        store.submitQueryAsync(2, "async")
        observed(store.observe(3))
        advanceTimeBy(10)
        assertEquals("2 async", two.last().getOrNull())
    }

    @Test
    fun suspendingStoreReadsLocalThenFetchesAndSavesOnlyWhatDiffers() = runTest {
        val calls = mutableListOf<String>()
        val remote = mutableMapOf(1 to "new", 2 to "same")
        // Each load reads local storage for key and query, then fetches, then saves only when the
        // fetched value differs from the local one.
        val store = StoreFactory.simpleStoreBuilder<String>().suspending().withKeys<Int>().withQuery("q", 0)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleKeyedQuerySuspendingContract<Int, String, String> {
                override suspend fun fetch(key: Int, query: String) = remote.getValue(key).also { calls += "fetch $key $query" }
                override suspend fun saveToLocalStorage(key: Int, query: String, data: String) {
                    calls += "save $key $query $data"
                }
                // Key 1 holds "old", which differs from remote "new"; key 2 holds "same", equal to
                // remote.
                override suspend fun loadFromLocalStorage(key: Int, query: String) =
                    (if (key == 1) "old" else "same").also { calls += "load $key $query" }
            })
        val one = observed(store.observe(1))
        assertEquals(listOf("load 1 q", "fetch 1 q", "save 1 q new"), calls)
        // The observer starts at Loading and ends at the fetched value, marked remote.
        assertEquals(StoreResult.Loading, one.first())
        assertEquals("new", one.last().getOrNull())
        assertEquals(RemoteSourceType, one.last().sourceType)

        calls.clear()
        observed(store.observe(2))
        // Key 2's fetched value equals its local one, so no save follows.
        assertEquals(listOf("load 2 q", "fetch 2 q"), calls)
    }
}
