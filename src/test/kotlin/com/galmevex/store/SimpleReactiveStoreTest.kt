/*
 * Walks one reactive store through its life: first load, a change in local storage, a reload, and
 * a failed reload. Contract keeps storage in a state flow and records each save.
 */
package com.galmevex.store

import com.galmevex.container.RemoteSourceType
import com.galmevex.store.contracts.SimpleReactiveContract
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.failureOrNull
import com.galmevex.store.load.getOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SimpleReactiveStoreTest {

    private class Contract : SimpleReactiveContract<String> {
        /**
         * Starts null, and observeLocalStorage filters nulls, so storage gives nothing until the
         * first save.
         */
        val storage = MutableStateFlow<String?>(null)
        val saved = mutableListOf<String>()
        var next = "fetched"
        var failure: Exception? = null

        /**
         * Throws failure when one is set; otherwise gives next.
         */
        override suspend fun fetch(): String = failure?.let { throw it } ?: next

        override suspend fun saveToLocalStorage(data: String) {
            saved += data
            storage.value = data
        }

        override fun observeLocalStorage() = storage.filterNotNull()
    }

    @Test
    fun observeFetchesSavesFollowsLocalStorageAndReloads() = runTest {
        val contract = Contract()
        val store = StoreFactory.simpleStoreBuilder<String>().reactive()
            .setCoroutineScopeFactory { backgroundScope }
            .build(contract)
        val results = mutableListOf<StoreResult<String>>()
        backgroundScope.launch { store.observe().toList(results) }
        runCurrent()

        // Loading comes first, then the fetched value marked as remote, which was saved once.
        assertEquals(StoreResult.Loading, results.first())
        val loaded = results.last() as StoreResult.Loaded
        assertEquals("fetched", loaded.value)
        assertEquals(RemoteSourceType, loaded.sourceType)
        assertEquals(listOf("fetched"), contract.saved)

        // A write to storage alone, with no fetch, reaches the result.
        contract.storage.value = "changed in storage"
        runCurrent()
        assertEquals("changed in storage", results.last().getOrNull())

        contract.next = "fetched again"
        // invalidate fetches again, and the new value comes through.
        store.invalidate()
        runCurrent()
        assertEquals("fetched again", results.last().getOrNull())

        val failure = IllegalStateException("offline")
        contract.failure = failure
        // When the reload fails, the last result carries that same exception.
        store.invalidate()
        runCurrent()
        assertSame(failure, results.last().failureOrNull())
    }
}
