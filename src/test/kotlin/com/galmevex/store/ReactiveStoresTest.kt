/*
 * Checks reactive simple stores, whose results follow a flow read from local storage while a
 * fetcher, when present, saves what it gets into that storage. Storage plays the local side: a
 * state flow of values by name, with fetches logged. Tests cover keys, a submitted query, a query
 * flow read from outside with a debounce, and stores built with disableFetcher, where the observed
 * flow alone gives the values and its failure reaches the result.
 */
package com.galmevex.store

import com.galmevex.store.contracts.SimpleKeyedQueryReactiveContract
import com.galmevex.store.contracts.SimpleKeyedQueryReactiveNoFetcherContract
import com.galmevex.store.contracts.SimpleKeyedReactiveContract
import com.galmevex.store.contracts.SimpleQueryReactiveContract
import com.galmevex.store.load.failureOrNull
import com.galmevex.store.load.getOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ReactiveStoresTest {

    /** Local storage of values by name, each name seeded with "stored". */
    private class Storage {
        /**
         * A state flow, so each save that changes the map is seen by every flow from observe.
         */
        val values = MutableStateFlow(mapOf<String, String>())
        val fetches = mutableListOf<String>()

        fun observe(name: String): Flow<String> = values.map { it[name] ?: "stored" }

        fun fetch(name: String) = "fetched $name".also { fetches += name }

        /**
         * Builds a new map with the pair added and sets it as the value, which makes the state
         * flow emit.
         */
        fun save(name: String, value: String) = values.value.let { values.value = it + (name to value) }
    }

    @Test
    fun keyedReactiveStoreSavesTheFetchAndFollowsItsKeysStorage() = runTest {
        val storage = Storage()
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().withKeys<Int>()
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleKeyedReactiveContract<Int, String> {
                override suspend fun fetch(key: Int) = storage.fetch("$key")
                override fun observeLocalStorage(key: Int) = storage.observe("$key")
                override suspend fun saveToLocalStorage(key: Int, data: String) = storage.save("$key", data)
            })
        val one = observed(store.observe(1))
        val two = observed(store.observe(2))
        // Observing each key fetched it once and saved the fetched value under that key.
        assertEquals(mapOf("1" to "fetched 1", "2" to "fetched 2"), storage.values.value)
        assertEquals("fetched 1", one.last().getOrNull())

        // A change in key 1's storage reaches key 1's result alone.
        storage.save("1", "changed")
        runCurrent()
        assertEquals("changed", one.last().getOrNull())
        assertEquals("fetched 2", two.last().getOrNull())
    }

    @Test
    fun queryReactiveStoreFetchesAndObservesWithTheNewQuery() = runTest {
        val storage = Storage()
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().withQuery("a", 0)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleQueryReactiveContract<String, String> {
                override suspend fun fetch(query: String) = storage.fetch(query)
                override suspend fun saveToLocalStorage(query: String, data: String) = storage.save(query, data)
                override fun observeLocalStorage(query: String) = storage.observe(query)
            })
        val results = observed(store.observe())
        // The new query is fetched, and its saved value is observed.
        store.submitQuery("b")
        runCurrent()
        assertEquals("fetched b", results.last().getOrNull())

        // The result follows the storage of the current query "b".
        storage.save("a", "changed a")
        storage.save("b", "changed b")
        runCurrent()
        assertEquals("changed b", results.last().getOrNull())
    }

    @Test
    fun keyedQueryReactiveStoreHandsKeyAndQueryToEveryCall() = runTest {
        val storage = Storage()
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().withKeys<Int>().withQuery("q", 0)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleKeyedQueryReactiveContract<Int, String, String> {
                override suspend fun fetch(key: Int, query: String) = storage.fetch("$key $query")
                override suspend fun saveToLocalStorage(key: Int, query: String, data: String) =
                    storage.save("$key $query", data)
                override fun observeLocalStorage(key: Int, query: String) = storage.observe("$key $query")
            })
        val results = observed(store.observe(1))
        // Key and query join into one storage name, "1 q"; the change there reaches the result
        // with no second fetch.
        storage.save("1 q", "changed")
        runCurrent()
        assertEquals(listOf("1 q"), storage.fetches)
        assertEquals("changed", results.last().getOrNull())
    }

    @Test
    fun externalQueryFlowReloadsAfterTheDebounce() = runTest {
        val query = MutableStateFlow("a")
        val storage = Storage()
        // The query comes from the outside flow, and 100 is the debounce in virtual ms.
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().withQuery(100) { query }
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleQueryReactiveContract<String, String> {
                override suspend fun fetch(query: String) = storage.fetch(query)
                override suspend fun saveToLocalStorage(query: String, data: String) = storage.save(query, data)
                override fun observeLocalStorage(query: String) = storage.observe(query)
            })
        val results = observed(store.observe())
        assertEquals("fetched a", results.last().getOrNull())

        query.value = "b"
        // Within the debounce nothing is fetched for "b".
        advanceTimeBy(99)
        assertEquals(listOf("a"), storage.fetches)
        // At 101 ms the debounce has passed: the store's queryFlow takes "b", and the new value is
        // fetched.
        advanceTimeBy(2)
        assertEquals("b", store.queryFlow.value)
        assertEquals("fetched b", results.last().getOrNull())
    }

    @Test
    fun storeWithoutFetcherGivesEachValueOfTheObservedFlow() = runTest {
        val source = MutableStateFlow("first")
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().disableFetcher()
            .setCoroutineScopeFactory { backgroundScope }
            .build { source }
        val results = observed(store.observe())
        source.value = "second"
        runCurrent()
        // mapNotNull drops Loading, leaving each value the flow gave, in order.
        assertEquals(listOf("first", "second"), results.mapNotNull { it.getOrNull() })
    }

    @Test
    fun keyedQueryStoreWithoutFetcherObservesWithKeyAndQuery() = runTest {
        val sources = MutableStateFlow(mapOf("1 a" to "one a", "1 b" to "one b"))
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().disableFetcher().withKeys<Int>()
            .withQuery("a", 0)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : SimpleKeyedQueryReactiveNoFetcherContract<Int, String, String> {
                // Values by "key query" name; filterNotNull skips names with none.
                override fun observe(key: Int, query: String) = sources.map { it["$key $query"] }.filterNotNull()
            })
        val results = observed(store.observe(1))
        // Switching key 1's query moves the store to the flow for "1 b".
        store.submitQuery(1, "b")
        runCurrent()
        assertEquals(listOf("one a", "one b"), results.mapNotNull { it.getOrNull() })
    }

    @Test
    fun keyedExternalQueriesWithoutFetcherFollowEachKeysQueryFlow() = runTest {
        // One query flow per key 1..3, each starting at "a"; the lambda passed to withQuery picks
        // the flow for a key, and 10 is the debounce.
        val queries = (1..3).associateWith { MutableStateFlow("a") }
        val failure = IllegalStateException("storage")
        val store = StoreFactory.simpleStoreBuilder<String>().reactive().disableFetcher().withKeys<Int>()
            .withQuery(10) { key: Int -> queries.getValue(key) }
            .setCoroutineScopeFactory { backgroundScope }
            .build { key, query -> if (key < 3) MutableStateFlow("$key $query") else flow { emit(""); throw failure } }
        val one = observed(store.observe(1))
        val two = observed(store.observe(2))
        // The same exception object the flow threw is the failure of key 3's result.
        assertSame(failure, observed(store.observe(3)).last().failureOrNull())
        queries.getValue(1).value = "b"
        // Past the 10 ms debounce only key 1 moves to query "b"; key 2 keeps "a".
        advanceTimeBy(11)
        assertEquals("1 b", one.last().getOrNull())
        assertEquals("2 a", two.last().getOrNull())
    }
}
