/*
 * Wraps a Flow in a StoreResultReducer by passing a reducer built with toReducer to
 * StoreResultReducerImpl, with the state starting as Loading. One pair of overloads folds plain
 * emitted values into the state. The other pair folds StoreResult emissions and passes their
 * Loading and Failed states through. When nextState is omitted, each value is rebuilt by
 * initialState from the newest value alone.
 */
package com.galmevex.store.reducers

import com.galmevex.container.reducer.toReducer
import com.galmevex.store.internal.reducers.StoreResultReducerImpl
import com.galmevex.store.load.StoreResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted

/**
 * Any emission yields Loaded. From Loading or Failed it uses initialState, and from Loaded it uses
 * nextState, so a summing nextState turns emissions 1 and 2 into Loaded(1) and then Loaded(3).
 */
fun <T, State> Flow<T>.toStoreResultReducer(
    initialState: suspend (newValue: T) -> State,
    nextState: suspend (oldValue: State, newValue: T) -> State = { _, newValue -> initialState(newValue) },
    scope: CoroutineScope,
    started: SharingStarted,
): StoreResultReducer<State> = StoreResultReducerImpl(this.toReducer(
    initial = { StoreResult.Loading },
    nextState = { oldResult, newValue ->
        StoreResult.Loaded(
            value = when (oldResult) {
                is StoreResult.Loading -> initialState(newValue)
                is StoreResult.Failed -> initialState(newValue)
                is StoreResult.Loaded -> nextState(oldResult.value, newValue)
            }
        )
    },
    scope = scope,
    started = started
))

/**
 * With identity initialState and the default nextState, the state is Loaded with the latest
 * emitted value.
 */
fun <T> Flow<T>.toStoreResultReducer(
    scope: CoroutineScope,
    started: SharingStarted,
): StoreResultReducer<T> = this.toStoreResultReducer(
    initialState = { it },
    scope = scope,
    started = started
)

/**
 * A Loading or Failed source result replaces the state and drops the accumulated value, so the
 * next Loaded starts again from initialState.
 */
fun <T, State> Flow<StoreResult<T>>.storeResultToReducer(
    initialState: suspend (newValue: T) -> State,
    nextState: suspend (oldValue: State, newValue: T) -> State = { _, newValue -> initialState(newValue) },
    scope: CoroutineScope,
    started: SharingStarted
): StoreResultReducer<State> = StoreResultReducerImpl(this.toReducer(
    initial = { StoreResult.Loading },
    nextState = { oldStateResult, newResult ->
        when (newResult) {
            is StoreResult.Loading -> StoreResult.Loading
            is StoreResult.Failed -> StoreResult.Failed(newResult.exception, newResult.metadata)
            is StoreResult.Loaded -> {
                // If the old state is Loaded(5) and a new Loaded(2) arrives, a summing nextState
                // gives 7, but if the old state is Failed it gives initialState(2).
                val newState = when (oldStateResult) {
                    is StoreResult.Loading, is StoreResult.Failed -> initialState(newResult.value)
                    is StoreResult.Loaded -> nextState(oldStateResult.value, newResult.value)
                }
                // Metadata always comes from the newest source result, not from the accumulated
                // state.
                StoreResult.Loaded(value = newState, metadata = newResult.metadata)
            }
        }
    },
    scope = scope,
    started = started
))

fun <T> Flow<StoreResult<T>>.storeResultToReducer(
    scope: CoroutineScope,
    started: SharingStarted,
): StoreResultReducer<T> = this.storeResultToReducer(
    initialState = { it },
    scope = scope,
    started = started
)
