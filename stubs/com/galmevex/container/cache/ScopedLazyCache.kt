// Stand-in for the container library com.galmevex.container, which can't be had here: the keyed
// lazy cache that a store keeps its values in, written from what the store calls.
package com.galmevex.container.cache

import com.galmevex.container.BackgroundLoadState
import com.galmevex.container.Container
import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata
import com.galmevex.container.subject.ValueEmitter
import com.galmevex.container.subject.ValueLoader
import com.galmevex.container.subject.transformation.LoaderDecorator
import com.galmevex.container.successContainer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

/** How a reload treats the value that it replaces. */
data class ReloadStrategy(
    val keepValueOnLoad: Boolean = false,
    val keepValueOnError: Boolean = false,
    val replaceErrorOnLoad: Boolean = true,
)

/**
 * Loads a key on its first listener with the loader that [loaderFactory] makes for it, shares the
 * value among listeners, and keeps it for [timeout] after the last listener leaves. Loads run in
 * [scope] with [loadContext], each through [decorator].
 */
class ScopedLazyCache(
    scope: CoroutineScope,
    private val loadContext: CoroutineContext,
    private val timeout: Duration,
    private val decorator: LoaderDecorator?,
    private val loaderFactory: (flowKey: Any?) -> ValueLoader<Any?>,
) : CoroutineScope by scope {

    private class Entry(val loader: ValueLoader<Any?>) {
        val state = MutableStateFlow<Container<Any?>>(Container.Pending)
        var listeners = 0
        var started = false
        var load: Job? = null
        var expiry: Job? = null
    }

    private val entries = HashMap<Any?, Entry>()
    private val listened = MutableStateFlow(emptySet<Any?>())

    /** The keys that have at least one listener. */
    val listenedKeys: StateFlow<Set<Any?>> = listened.asStateFlow()

    /** The keys that hold a value or a load: listened to, or kept for the timeout. */
    val keys: Set<Any?> get() = synchronized(entries) { entries.keys.toSet() }

    fun get(flowKey: Any?): Container<Any?>? = synchronized(entries) { entries[flowKey]?.state?.value }

    fun loader(flowKey: Any?): ValueLoader<Any?>? = synchronized(entries) { entries[flowKey]?.loader }

    fun put(flowKey: Any?, container: Container<Any?>) = synchronized(entries) {
        val entry = entryOf(flowKey)
        entry.started = true
        entry.state.value = container
        if (entry.listeners == 0) expire(flowKey, entry)
    }

    /** Reloads the entry of [flowKey], if there is one; the flow completes when the reload is done. */
    fun reload(
        flowKey: Any?,
        reloadStrategy: ReloadStrategy,
        reloadMetadata: ContainerMetadata,
    ): Flow<Container<Any?>> = flow {
        val entry = synchronized(entries) {
            entries[flowKey]?.also { load(it, reloadStrategy, reloadMetadata) }
        } ?: return@flow
        entry.load?.join()
        emit(entry.state.value)
    }

    /** Runs [block] while any key is listened to, and cancels it when none is left. */
    fun whenActive(block: suspend ScopedLazyCache.() -> Unit) {
        launch {
            listened.map { it.isNotEmpty() }.distinctUntilChanged().collectLatest { active ->
                if (active) block()
            }
        }
    }

    internal fun acquire(flowKey: Any?): StateFlow<Container<Any?>> = synchronized(entries) {
        val entry = entryOf(flowKey)
        entry.expiry?.cancel()
        if (entry.listeners++ == 0) listened.update { it + flowKey }
        if (!entry.started) load(entry, ReloadStrategy(), EmptyMetadata)
        entry.state
    }

    internal fun release(flowKey: Any?) = synchronized(entries) {
        val entry = entries.getValue(flowKey)
        if (--entry.listeners == 0) {
            listened.update { it - flowKey }
            expire(flowKey, entry)
        }
    }

    private fun entryOf(flowKey: Any?) = entries.getOrPut(flowKey) { Entry(loaderFactory(flowKey)) }

    private fun expire(flowKey: Any?, entry: Entry) {
        entry.expiry?.cancel()
        entry.expiry = launch {
            delay(timeout)
            synchronized(entries) {
                if (entry.listeners == 0 && entries[flowKey] === entry) {
                    entries.remove(flowKey)
                    entry.load?.cancel()
                }
            }
        }
    }

    private fun load(entry: Entry, strategy: ReloadStrategy, metadata: ContainerMetadata) {
        entry.started = true
        entry.load?.cancel()
        val previous = entry.state.value
        entry.state.value = when {
            previous is Container.Success && strategy.keepValueOnLoad ->
                previous.copy(metadata = previous.metadata + BackgroundLoadState.Loading)
            previous is Container.Error && !strategy.replaceErrorOnLoad -> previous
            else -> Container.Pending
        }
        val emitter = ValueEmitter<Any?> { value, valueMetadata, notifyObservers ->
            if (notifyObservers) entry.state.value = successContainer(value, valueMetadata + metadata)
        }
        entry.load = launch(loadContext) {
            try {
                if (decorator == null) entry.loader.load(emitter) else decorator.decorate { entry.loader.load(emitter) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                entry.state.value = if (previous is Container.Success && strategy.keepValueOnError) {
                    previous.copy(metadata = previous.metadata + BackgroundLoadState.Error(e))
                } else {
                    Container.Error(e, metadata)
                }
            }
        }
    }
}

fun ScopedLazyCache.listenReloadable(flowKey: Any?): Flow<Container<Any?>> = flow {
    try {
        emitAll(acquire(flowKey))
    } finally {
        release(flowKey)
    }
}

fun ScopedLazyCache.reloadAsync(
    flowKey: Any?,
    reloadStrategy: ReloadStrategy,
    reloadMetadata: ContainerMetadata,
) {
    // Started at once, so that a listen that follows finds the reload already running.
    launch(start = CoroutineStart.UNDISPATCHED) { reload(flowKey, reloadStrategy, reloadMetadata).collect() }
}
