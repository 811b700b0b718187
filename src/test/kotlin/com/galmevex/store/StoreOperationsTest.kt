/*
 * Checks store operations beyond plain loading: direct and optimistic updates, invalidate against
 * invalidateAsync, reload through result metadata, whenActive, the in-memory cache timeout, and
 * the scope, context and decorator that loads run in. Versions serves every test: each fetch waits
 * 10 virtual ms, so advanceTimeBy(11) lets one load finish, and its count shows how many fetches
 * completed.
 */
package com.galmevex.store

import com.galmevex.container.ReloadFunctionMetadata
import com.galmevex.container.find
import com.galmevex.store.contracts.SimpleContract
import com.galmevex.store.contracts.SimpleKeyedContract
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.getOrNull
import com.galmevex.store.stores.base.updateIfSuccess
import com.galmevex.store.stores.keyed.updateIfSuccess
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.time.Duration.Companion.seconds

class StoreOperationsTest {

    /** Each fetch takes 10 ms of virtual time and gives the next version. */
    private class Versions : SimpleContract<String>, SimpleKeyedContract<Int, String> {
        /**
         * Counts fetches that got past the delay, across keys; a cancelled fetch adds nothing.
         */
        var fetches = 0
        val contexts = mutableListOf<String?>()

        override suspend fun fetch(): String {
            contexts += currentCoroutineContext()[CoroutineName]?.name
            delay(10)
            return "v${++fetches}"
        }

        /**
         * The keyed fetch shares the count, so key 1's second load gives "1 v2".
         */
        override suspend fun fetch(key: Int) = "$key ${fetch()}"
    }

    private fun TestScope.builder() = StoreFactory.simpleStoreBuilder<String>().setCoroutineScopeFactory { backgroundScope }

    @Test
    fun updateWithReplacesWhatGetAndObserversGive() = runTest {
        val store = builder().build(Versions())
        val results = observed(store.observe())
        advanceTimeBy(11)
        // The given result replaces the loaded "v1" both for get and for the running observer.
        store.updateWith(StoreResult.Loaded("put"))
        runCurrent()
        assertEquals("put", store.get().getOrNull())
        assertEquals("put", results.last().getOrNull())
    }

    @Test
    fun optimisticUpdatesShowAtOnceAndRestoreOnlyTheirOwnValueOnFailure() = runTest {
        val store = builder().build(Versions())
        val results = observed(store.observe())
        advanceTimeBy(11)
        val failure = IllegalStateException("rejected")

        val thrown = runCatching {
            // The emitted value shows at once; when the block throws, the same exception comes out
            // of optimisticUpdate and the value before it, "v1", comes back.
            store.optimisticUpdate {
                emit("$it optimistic")
                delay(1)
                assertEquals("v1 optimistic", results.last().getOrNull())
                throw failure
            }
        }.exceptionOrNull()
        assertSame(failure, thrown)
        assertEquals("v1", store.get().getOrNull())

        runCatching {
            store.optimisticUpdate {
                emit("optimistic")
                // A value set elsewhere during the block is kept when the block fails, since only
                // the optimistic value is rolled back.
                store.updateWith(StoreResult.Loaded("from elsewhere"))
                throw failure
            }
        }
        assertEquals("from elsewhere", store.get().getOrNull())

        // Transforms the loaded value in place: "from elsewhere" becomes "from elsewhere!".
        store.updateIfSuccess { "$it!" }
        assertEquals("from elsewhere!", store.get().getOrNull())

        val keyed = builder().withKeys<Int>().build(Versions())
        // Two observers of key 1, one with the default request and one that keeps content while
        // loading; both see the update.
        val observers = listOf(LoadRequest(), LoadRequest.builder().keepContentOnLoad().build()).map { observed(keyed.observe(1, it)) }
        advanceTimeBy(11)
        keyed.updateWith(1, StoreResult.Loaded("1"))
        keyed.updateIfSuccess(1) { "$it!" }
        runCurrent()
        assertEquals(listOf("1!", "1!"), observers.map { it.last().getOrNull() })
    }

    @Test
    fun invalidateReturnsWhenReloadedAndInvalidateAsyncAtOnce() = runTest {
        val store = builder().build(Versions())
        val results = observed(store.observe())
        advanceTimeBy(11)

        val start = currentTime
        // invalidate suspends for the whole 10 ms reload and returns with "v2" in place.
        store.invalidate()
        assertEquals(10, currentTime - start)
        assertEquals("v2", store.get().getOrNull())

        // invalidateAsync returns at once, so get still gives "v2" until the reload ends.
        store.invalidateAsync()
        assertEquals("v2", store.get().getOrNull())
        advanceTimeBy(11)
        assertEquals("v3", results.last().getOrNull())
    }

    @Test
    fun reloadFunctionOfAResultReloadsItsKey() = runTest {
        val store = builder().withKeys<Int>().build(Versions())
        val results = observed(store.observe(1))
        advanceTimeBy(11)
        // The reload function in a result's metadata reloads its key; both arguments are null
        // here.
        results.last().metadata.find<ReloadFunctionMetadata>()!!.reloadFunction(null, null)
        advanceTimeBy(11)
        assertEquals("1 v2", results.last().getOrNull())
    }

    @Test
    fun whenActiveRunsWhileTheStoreIsObserved() = runTest {
        val store = builder().build(Versions())
        var running = false
        assertSame(store, store.whenActive {
            running = true
            try {
                awaitCancellation()
            } finally {
                running = false
            }
        })
        // The whenActive block starts with the first observer and is cancelled when that observer
        // goes, which resets running in its finally block.
        val observer = backgroundScope.launch { store.observe().collect {} }
        runCurrent()
        assertEquals(true, running)
        observer.cancel()
        runCurrent()
        assertEquals(false, running)
    }

    @Test
    fun inMemoryCacheTimeoutKeepsTheValueAfterTheLastObserver() = runTest {
        val versions = Versions()
        val store = builder().setInMemoryCacheTimeout(1.seconds).build(versions)
        // Observes for 11 ms, long enough for one fetch, then stops.
        suspend fun observeOnce() = backgroundScope.launch { store.observe().collect {} }.also { advanceTimeBy(11) }.cancel()

        observeOnce()
        advanceTimeBy(500)
        // 500 ms after the last observer left, within the 1 s timeout, the value is still held and
        // nothing is fetched.
        observeOnce()
        assertEquals(1, versions.fetches)
        advanceTimeBy(2000)
        // Past the timeout the value was dropped, so a new observer fetches again.
        observeOnce()
        assertEquals(2, versions.fetches)
    }

    @Test
    fun loadsRunInTheContextAndScopeSetAndThroughTheDecorator() = runTest {
        val versions = Versions()
        // A child of backgroundScope's job, so cancelling it stops the store's loads without
        // cancelling backgroundScope.
        val scope = CoroutineScope(backgroundScope.coroutineContext + Job(backgroundScope.coroutineContext[Job]))
        val decorated = mutableListOf<String>()
        val store = StoreFactory.simpleStoreBuilder<String>()
            .setCoroutineScopeFactory { scope }
            .setCoroutineContext(CoroutineName("loads"))
            .setLoaderDecorator { load ->
                decorated += "start"
                load()
                decorated += "end"
            }
            .build(versions)
        val results = observed(store.observe())
        advanceTimeBy(11)
        store.invalidate()
        // Each load, the first and the invalidated one, passed through the decorator, and each
        // fetch ran with the set coroutine name.
        assertEquals(listOf("start", "end", "start", "end"), decorated)
        assertEquals(listOf<String?>("loads", "loads"), versions.contexts)

        store.invalidateAsync()
        runCurrent()
        // The reload started by invalidateAsync is waiting in its delay when the scope is
        // cancelled, so the count stays at 2 and the last result is the Loading it began with.
        scope.cancel()
        advanceTimeBy(11)
        assertEquals(2, versions.fetches)
        assertEquals(StoreResult.Loading, results.last())
    }
}
