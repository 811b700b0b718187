/*
 * Builds a reactive store over an in-memory map held in a MutableStateFlow and collects observe()
 * in a child coroutine. A channel makes main wait for a completed result before invalidate() and
 * again after it. Each save from the store writes into the map, and the change comes back through
 * observeLocalStorage.
 */
package com.galmevex.store.example

import com.galmevex.store.StoreFactory
import com.galmevex.store.contracts.SimpleReactiveContract
import com.galmevex.store.load.StoreResult
import com.galmevex.store.load.isCompleted
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Builds a reactive store over an in-memory map and prints what observe() gives, before and
 * after an invalidate().
 */
fun main() = runBlocking {
    val storage = MutableStateFlow(mapOf("greeting" to "hello from storage"))
    var fetches = 0
    val store = StoreFactory.simpleStoreBuilder<String>().reactive().build(object : SimpleReactiveContract<String> {
        override suspend fun fetch() = "hello from fetch #${++fetches}"

        override suspend fun saveToLocalStorage(data: String) = storage.update { it + ("greeting" to data) }

        override fun observeLocalStorage() = storage.mapNotNull { it["greeting"] }
    })

    // With unlimited capacity, send never suspends, so collection goes on while main waits on
    // receive.
    val completed = Channel<StoreResult<String>>(Channel.UNLIMITED)
    val observer = launch {
        store.observe().collect { result ->
            println("observe() gives ${describe(result)}")
            if (result.isCompleted) completed.send(result)
        }
    }
    completed.receive()
    println("invalidate()")
    store.invalidate()
    completed.receive()
    println("storage holds ${storage.value}")
    // runBlocking waits for its child coroutines, so the collector must be cancelled for main to
    // return.
    observer.cancel()
}

private fun describe(result: StoreResult<String>) = when (result) {
    StoreResult.Loading -> "Loading"
    is StoreResult.Loaded -> "Loaded(${result.value}, ${result.sourceType})"
    is StoreResult.Failed -> "Failed(${result.exception})"
}
