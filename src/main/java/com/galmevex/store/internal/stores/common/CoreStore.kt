/*
 * Holds the state behind every kind of store. The cache has one entry per KeyRecord, which pairs a
 * key with the load request observing it. Each key has its own MutableStateFlow query, and the
 * loader built for an entry reads that query on demand. Observation turns load requests into
 * prepared results, folding each result into the previous one. Invalidation, query submission,
 * direct updates and optimistic updates each act on every cache entry whose record holds the key.
 * While the cache has listeners, two watchers run: one handles async query requests per listened
 * key, the other feeds local storage changes into the cache.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.Container
import com.galmevex.container.ContainerMetadata
import com.galmevex.container.ContainerValue
import com.galmevex.container.EmptyMetadata
import com.galmevex.container.cache.ScopedLazyCache
import com.galmevex.container.subject.paging.PageLoader
import com.galmevex.container.successContainer
import com.galmevex.store.internal.builders.SharedConfig
import com.galmevex.store.load.LoadRequest
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.toStoreResult
import com.galmevex.store.stores.base.OptimisticUpdateScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * The untyped core of every store: values live in [cache] under a [KeyRecord] of the key and the
 * load request that observes it; each key has its own query.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalCoroutinesApi::class)
internal class CoreStore<Key, Q>(
    private val config: SharedConfig,
    valueLoaderProvider: CoreValueLoaderProvider<Key, Q, *, *>,
    private val localChanges: (Key, Q) -> Flow<Any?>,
    private val getInitialQuery: (Key) -> Q,
    val queryDebounceMillis: Long,
    val externalQueryProvider: ((Key) -> Flow<Q>)?,
) {
    /**
     * An untyped key and query pair, compared by value. The local-changes watcher treats what it
     * collects as sets of these.
     */
    data class KeyedQuery(val key: Any?, val query: Any?)

    /**
     * The latest async query with its metadata. Equality by value matters, because a state flow
     * holding it ignores an equal value.
     */
    data class QueryRequest(val query: Any?, val metadata: ContainerMetadata)

    /**
     * A result together with the load request that produced it. This is the unit that observe
     * accumulates.
     */
    data class PreparedResult(val result: StoreResult<*>, val loadRequest: LoadRequest)

    /**
     * The cache, the activeKeys state and invalidateAsync all launch their work in this scope.
     */
    private val scope = config.scopeFactory.create()
    /**
     * One query flow per key, created on first use with the initial query. The shown code never
     * removes an entry.
     */
    private val queries = ConcurrentHashMap<Key, MutableStateFlow<Q>>()
    private val accumulator = ObservePreparedAccumulator()

    /**
     * watchQueries creates an entry for each listened key. submitQueryAsync can reach only keys
     * that already have one, so for any other key it just sets the query.
     */
    val asyncRequests = ConcurrentHashMap<Key, MutableStateFlow<QueryRequest>>()

    /**
     * Entries are keyed by KeyRecord. Each loader gets its own DefaultCoreLoaderDelegate. It reads
     * the key's current query through querySource rather than being given a fixed value.
     */
    val cache = ScopedLazyCache(scope, config.loadContext, config.cacheTimeout, config.decorator) { flowKey ->
        val record = flowKey as KeyRecord<Key>
        (valueLoaderProvider as CoreValueLoaderProvider<Key, Q, Any?, Any?>).provideValueLoader(
            key = record.key,
            querySource = { queryFlow(record.key).value },
            requestSource = record.loadRequest.requestSource,
            delegate = DefaultCoreLoaderDelegate(),
        )
    }

    /**
     * Starts eagerly with an empty set, so it has a value before any key is listened to.
     */
    val activeKeys: StateFlow<Set<Key>> = AllKeysFlow(cache.listenedKeys)
        .map { it as Set<Key> }
        .stateIn(scope, SharingStarted.Eagerly, emptySet())

    init {
        // Queries are watched and local storage changes are taken in while the store is observed.
        launchWhenActive {
            // coroutineScope ties both watchers to the block, so cancelling the block cancels both
            // together.
            coroutineScope {
                launch { watchQueries() }
                launch { watchLocalChanges() }
            }
        }
    }

    /**
     * With a ConcurrentHashMap, getOrPut may run the initializer more than once under contention,
     * but only one flow is ever kept.
     */
    fun queryFlow(key: Key): MutableStateFlow<Q> = queries.getOrPut(key) { MutableStateFlow(getInitialQuery(key)) }

    fun observe(key: Key, request: LoadRequest?): Flow<StoreResult<*>> {
        val observeLatest = ObserveLatestTransform(key, this)
        // An explicit request is used on its own. Without one, the configured request flow drives
        // observation. transformLatest drops the work for an older request once a newer one
        // arrives.
        val pairs = (request?.let { flowOf(it) } ?: config.loadRequests).transformLatest { observeLatest(this, it) }
        val prepared = flow {
            // acc holds the last prepared result. The first pair becomes a PreparedResult as it
            // is, with pair.first as the request and pair.second as the result. Each later pair is
            // merged with acc by the accumulator.
            var acc: PreparedResult? = null
            pairs.collect { pair ->
                val next = acc?.let { accumulator(it, pair) } ?: PreparedResult(pair.second, pair.first)
                acc = next
                emit(next)
            }
        }
        // A request that changes while its result stays gives that result once.
        return ObserveReloadMapFlow(prepared) { _, _ -> invalidateAsync(key, EmptyMetadata, false) }
            .distinctUntilChanged()
    }

    /**
     * Takes the first entry of the key that has a container, in the cache's key order. A key with
     * no entries reads as Loading.
     */
    fun get(key: Key): StoreResult<*> =
        records(key).firstNotNullOfOrNull { cache.get(it) }?.toStoreResult() ?: StoreResult.Loading

    /**
     * The key's entries are reloaded one after another. A key with no entries does nothing.
     */
    suspend fun invalidate(key: Key, metadata: ContainerMetadata, isByQuery: Boolean) {
        records(key).forEach { InvalidateReload(isByQuery, it, this, metadata)() }
    }

    /**
     * Returns at once, and the reloads run in the store scope.
     */
    fun invalidateAsync(key: Key, metadata: ContainerMetadata, isByQuery: Boolean) {
        scope.launch { invalidate(key, metadata, isByQuery) }
    }

    /**
     * The query is set before the reload, so loaders that read querySource see it. isByQuery true
     * lets the reload follow the request's queryConfig.
     */
    suspend fun submitQuery(key: Key, query: Q, metadata: ContainerMetadata) {
        queryFlow(key).value = query
        invalidate(key, metadata, true)
    }

    // The reload follows after the debounce, from watchAsyncQuery.
    fun submitQueryAsync(key: Key, query: Q, metadata: ContainerMetadata) {
        queryFlow(key).value = query
        // Equal requests are conflated by the state flow. Resubmitting the same query with the
        // same metadata therefore starts no new reload.
        asyncRequests[key]?.value = QueryRequest(query, metadata)
    }

    fun updateWith(key: Key, result: StoreResult<*>) {
        // Each result maps to its container, and the metadata of a loaded or failed result is
        // carried over.
        val container = when (result) {
            is StoreResult.Loaded -> successContainer(result.value, result.metadata)
            is StoreResult.Failed -> Container.Error(result.exception, result.metadata)
            StoreResult.Loading -> Container.Pending
        }
        // A key with no entries gets a new one under a default LoadRequest, so the value is
        // stored. Otherwise every entry of the key receives the same container.
        records(key).ifEmpty { listOf(KeyRecord(key, LoadRequest())) }.forEach { cache.put(it, container) }
    }

    // The update reaches every entry of the key that holds a value.
    suspend fun <T> optimisticUpdate(key: Key, updater: suspend OptimisticUpdateScope<T>.(T) -> Unit) =
        optimisticUpdate(records(key).filter { cache.get(it) is ContainerValue<*> }, updater)

    /**
     * Each entry is updated on its own, so entries of different requests each get transform
     * applied to their own value.
     */
    suspend fun updateIfSuccess(key: Any?, transform: suspend (Any?) -> Any?) {
        records(key).forEach { record -> optimisticUpdate<Any?>(listOf(record)) { emit(transform(it)) } }
    }

    /**
     * The value is read from the first listed entry that holds one. The updated container is then
     * written to every listed entry.
     */
    private suspend fun <T> optimisticUpdate(records: List<KeyRecord<*>>, updater: suspend OptimisticUpdateScope<T>.(T) -> Unit) =
        processOptimisticUpdate(
            getter = { records.firstNotNullOfOrNull { cache.get(it) as? ContainerValue<T> } },
            setToCache = { container -> records.forEach { cache.put(it, container) } },
            updater = updater,
        )

    fun launchWhenActive(block: suspend () -> Unit) = cache.whenActive(whenActive(block))

    fun onItemRendered(key: Key, index: Int) {
        records(key).forEach { record ->
            val loader = cache.loader(record) as? PageLoader<*, *> ?: return@forEach
            // Runs in the cache's scope on the load context, wrapped by the decorator when one is
            // configured. Cancellation is rethrown, so it is never stored as an error. Any other
            // exception replaces only this entry with an error.
            cache.launch(config.loadContext) {
                try {
                    config.decorator?.decorate { loader.onItemRendered(index) } ?: loader.onItemRendered(index)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    cache.put(record, Container.Error(e))
                }
            }
        }
    }

    /**
     * Scans every cache key on each call. A record matches when its key is equal to the given key.
     */
    private fun records(key: Any?) = cache.keys.map { it as KeyRecord<*> }.filter { it.key == key }

    // Each key's watcher runs while that key is listened to, whatever other keys do.
    private suspend fun watchQueries() = coroutineScope {
        // One job per listened key. Keys that stop being listened lose their watcher, new keys get
        // one, and keys still listened keep the watcher already running.
        val watchers = HashMap<Key, Job>()
        AsyncQueryRequestsFlow(cache.listenedKeys).distinctUntilChanged().collect { keys ->
            (watchers.keys - keys as Set<Key>).forEach { watchers.remove(it)?.cancel() }
            // A key's request flow starts at its current query with empty metadata. It stays in
            // asyncRequests after the key stops being listened.
            keys.forEach { key ->
                asyncRequests.getOrPut(key) { MutableStateFlow(QueryRequest(queryFlow(key).value, EmptyMetadata)) }
                watchers.getOrPut(key) { launch { watchAsyncQuery(this@CoreStore, key) } }
            }
        }
    }

    private suspend fun watchLocalChanges() {
        // Combines the query flows of the active keys into a map from key to query. An empty set
        // yields a single empty map instead of a combine over no flows.
        val keyQueries = activeKeys.flatMapLatest { keys ->
            if (keys.isEmpty()) {
                flowOf(emptyMap())
            } else {
                combine(keys.map { key -> queryFlow(key).map { key to it } }) { it.toMap() }
            }
        }
        // What LocalChangesCollector emits is used as a set of KeyedQuery. collectLatest cancels
        // every per-key collection when a new set arrives, and each key in the new set is
        // collected afresh.
        flow { keyQueries.collect(LocalChangesCollector(this)) }.collectLatest { keyedQueries ->
            coroutineScope {
                (keyedQueries as Set<KeyedQuery>).forEach { keyedQuery ->
                    launch {
                        // A flow that throws fails its own key; the other keys go on.
                        CoreStoreLocalChangesFlow(localChanges(keyedQuery.key as Key, keyedQuery.query as Q))
                            .catch { updateWith(keyedQuery.key as Key, StoreResult.Failed(it as? Exception ?: throw it)) }
                            .collect(CoreStoreLocalChangesCollector(this@CoreStore, keyedQuery))
                    }
                }
            }
        }
    }
}
