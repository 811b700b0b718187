/*
 * Checks the paged stores from StoreFactory.pagedStoreBuilder: plain, keyed, query, keyed with
 * query, and suspending with local storage. Each test builds a store whose contract serves pages
 * through page, collects results with observed, then reports rendered item indexes and runs what
 * is due with runCurrent. Assertions read the fetched log, which page appends to on each call, and
 * the items of the newest result.
 */
package com.galmevex.store

import com.galmevex.container.RemoteSourceType
import com.galmevex.container.find
import com.galmevex.container.subject.paging.TotalPagedItemsCountMetadata
import com.galmevex.store.contracts.PagedContract
import com.galmevex.store.contracts.PagedKeyedContract
import com.galmevex.store.contracts.PagedKeyedQueryContract
import com.galmevex.store.contracts.PagedQueryContract
import com.galmevex.store.contracts.PagedSuspendingContract
import com.galmevex.store.load.getOrNull
import com.galmevex.store.stores.paged.PagedList
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class PagedStoresTest {

    /** Pages 0, 1 and 2 of three items each; the last has no next key. */
    private val fetched = mutableListOf<String>()

    /**
     * Items are numbered across pages: page(1, "a") logs "a1" and gives ["a3", "a4", "a5"] with
     * next key 2, while page 2 gives a next key of 3, which fails the check and becomes null.
     */
    private fun page(pageKey: Int, tag: String = ""): PagedList<Int, String> {
        fetched += "$tag$pageKey"
        return PagedList((0..2).map { "$tag${pageKey * 3 + it}" }, (pageKey + 1).takeIf { it < 3 })
    }

    /**
     * The expected items of the first count / 3 pages joined; for example, items(6) is pages 0 and
     * 1.
     */
    private fun items(count: Int, tag: String = "") = (0 until count).map { "$tag$it" }

    @Test
    fun pagedStoreLoadsTheNextPageNearTheEndUntilTheLast() = runTest {
        val store = StoreFactory.pagedStoreBuilder(0) { item: String -> item }.setFetchDistance(2)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : PagedContract<Int, String> {
                override suspend fun fetch(pageKey: Int) = page(pageKey)
            })
        val results = observed(store.observe())
        assertEquals(items(3), results.last().getOrNull())

        // With a fetch distance of 2, index 0, two items from the end of the loaded page, does not
        // load page 1; index 1 does.
        store.onItemRendered(0)
        runCurrent()
        assertEquals(listOf("0"), fetched)

        store.onItemRendered(1)
        runCurrent()
        assertEquals(items(6), results.last().getOrNull())

        // Rendering index 5, the end of page 1, loads page 2, which has no next key, so rendering
        // its last item, 8, fetches nothing more.
        store.onItemRendered(5)
        runCurrent()
        store.onItemRendered(8)
        runCurrent()
        assertEquals(listOf("0", "1", "2"), fetched)
        assertEquals(items(9), results.last().getOrNull())

        // Invalidating drops the later pages and reloads from the first page key.
        store.invalidate()
        runCurrent()
        assertEquals(items(3), results.last().getOrNull())
    }

    @Test
    fun pagedItemsOfOneIdAppearOnceAndTheTotalCountReachesTheResult() = runTest {
        var decorated = 0
        // Items are identified by length: page 0 gives lengths 1, 2, 2 and page 1 gives 1, 2, 3,
        // and the merged list keeps one item per length.
        val store = StoreFactory.pagedStoreBuilder(0) { item: String -> item.length }
            .setLoaderDecorator { decorated++; it() }
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : PagedContract<Int, String> {
                override suspend fun fetch(pageKey: Int) =
                    PagedList(listOf("a", "bb", "c".repeat(pageKey + 2)), pageKey + 1, totalCount = 40)
            })
        val results = observed(store.observe())
        store.onItemRendered(2)
        runCurrent()
        assertEquals(listOf("a", "bb", "ccc"), results.last().getOrNull())
        // One decorator call per page load: page 0 on observe and page 1 after rendering index 2.
        assertEquals(2, decorated)
        assertEquals(TotalPagedItemsCountMetadata(40), results.last().metadata.find<TotalPagedItemsCountMetadata>())
    }

    @Test
    fun keyedPagedStorePagesEachKeyOnItsOwn() = runTest {
        val store = StoreFactory.pagedStoreBuilder(0) { item: String -> item }.withKeys<String>()
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : PagedKeyedContract<String, Int, String> {
                override suspend fun fetch(key: String, pageKey: Int) = page(pageKey, key)
            })
        val a = observed(store.observe("a"))
        val b = observed(store.observe("b"))
        store.onItemRendered("a", 2)
        runCurrent()
        assertEquals(items(6, "a"), a.last().getOrNull())
        assertEquals(items(3, "b"), b.last().getOrNull())
    }

    @Test
    fun queryPagedStoreStartsAgainWithANewQuery() = runTest {
        val store = StoreFactory.pagedStoreBuilder(0) { item: String -> item }.withQuery("x", 0)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : PagedQueryContract<String, Int, String> {
                override suspend fun fetch(query: String, pageKey: Int) = page(pageKey, query)
            })
        val results = observed(store.observe())
        store.onItemRendered(2)
        runCurrent()
        // A new query drops the pages of the old one and fetches from page 0 again, so the log
        // shows x0, x1, then y0 only.
        store.submitQuery("y")
        runCurrent()
        assertEquals(listOf("x0", "x1", "y0"), fetched)
        assertEquals(items(3, "y"), results.last().getOrNull())
    }

    @Test
    fun keyedQueryPagedStoreHandsKeyAndQueryToTheFetch() = runTest {
        val store = StoreFactory.pagedStoreBuilder(0) { item: String -> item }.withKeys<String>().withQuery("q", 0)
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : PagedKeyedQueryContract<String, String, Int, String> {
                override suspend fun fetch(key: String, query: String, pageKey: Int) = page(pageKey, "$key$query")
            })
        val results = observed(store.observe("k"))
        // The query is submitted before the rendered index, so page 1 is fetched with the new
        // query "r" and no "kq1" is logged.
        store.submitQuery("k", "r")
        store.onItemRendered("k", 2)
        runCurrent()
        assertEquals(listOf("kq0", "kr0", "kr1"), fetched)
        assertEquals(items(6, "kr"), results.last().getOrNull())
    }

    @Test
    fun suspendingPagedStoreReadsEachPageThenFetchesAndSavesWhatDiffers() = runTest {
        val calls = mutableListOf<String>()
        // Local page 0 equals what page(0) gives, while local page 1 differs from the fetched one;
        // building this map also logs "0" in fetched.
        val stored = mapOf(0 to page(0), 1 to PagedList(listOf("old"), 2))
        fetched.clear()
        val store = StoreFactory.pagedStoreBuilder(0) { item: String -> item }.suspending()
            .setCoroutineScopeFactory { backgroundScope }
            .build(object : PagedSuspendingContract<Int, String> {
                override suspend fun fetch(pageKey: Int) = page(pageKey).also { calls += "fetch $pageKey" }
                override suspend fun saveToLocalStorage(pageKey: Int, pagedList: PagedList<Int, String>) {
                    calls += "save $pageKey"
                }
                override suspend fun loadFromLocalStorage(pageKey: Int) = stored.getValue(pageKey).also { calls += "load $pageKey" }
            })
        val results = observed(store.observe())
        store.onItemRendered(2)
        runCurrent()
        // Each page is read from local storage before its fetch, and only page 1, whose fetched
        // page differs from the stored one, is saved.
        assertEquals(listOf("load 0", "fetch 0", "load 1", "fetch 1", "save 1"), calls)
        assertEquals(items(6), results.last().getOrNull())
        assertEquals(RemoteSourceType, results.last().sourceType)
    }
}
