// Stand-in for the container library com.galmevex.container, which can't be had here: a state
// built from a flow's values, written from what the store calls.
package com.galmevex.container.reducer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

interface Reducer<State> {
    val state: StateFlow<State>

    /** Replaces the state with [transform] of it, in the reducer's scope and in the order of the calls. */
    fun update(transform: suspend (State) -> State)
}

interface ReducerOwner {
    val reducerCoroutineScope: CoroutineScope
    val reducerSharingStarted: SharingStarted
}

/**
 * The state starts at [initial] and takes [nextState] of each value of the flow while it is
 * shared as [started] says.
 */
fun <T, State> Flow<T>.toReducer(
    initial: () -> State,
    nextState: suspend (State, T) -> State,
    scope: CoroutineScope,
    started: SharingStarted,
): Reducer<State> = FlowReducer(this, initial(), nextState, scope, started)

private class FlowReducer<T, State>(
    source: Flow<T>,
    initial: State,
    nextState: suspend (State, T) -> State,
    private val scope: CoroutineScope,
    started: SharingStarted,
) : Reducer<State> {

    private val mutex = Mutex()
    private val current = MutableStateFlow(initial)

    override val state: StateFlow<State> = channelFlow {
        launch { current.collect { send(it) } }
        source.collect { value -> reduce { nextState(it, value) } }
    }.stateIn(scope, started, initial)

    override fun update(transform: suspend (State) -> State) {
        // Started at once, so that each call takes its place in the mutex's queue in call order.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { reduce(transform) }
    }

    private suspend fun reduce(transform: suspend (State) -> State) =
        mutex.withLock { current.value = transform(current.value) }
}
