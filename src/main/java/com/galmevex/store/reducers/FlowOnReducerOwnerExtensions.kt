/*
 * Adapts flows into StoreResultReducer values by taking the coroutine scope and sharing start
 * policy from the ReducerOwner in context. Each function passes these to the same-named overload
 * that takes scope and started explicitly. Callers therefore need a ReducerOwner in context.
 */
package com.galmevex.store.reducers

import com.galmevex.container.reducer.ReducerOwner
import com.galmevex.store.load.StoreResult
import kotlinx.coroutines.flow.Flow

context(owner: ReducerOwner)
fun <T, State> Flow<T>.toStoreResultReducer(
    initialState: suspend (T) -> State,
    nextState: suspend (state: State, T) -> State = { _, value -> initialState(value) }
): StoreResultReducer<State> {
    return toStoreResultReducer(
        initialState = initialState,
        nextState = nextState,
        scope = owner.reducerCoroutineScope,
        started = owner.reducerSharingStarted,
    )
}

context(owner: ReducerOwner)
/**
 * Without mappers, the reducer's state type is the emitted type T itself.
 */
fun <T> Flow<T>.toStoreResultReducer(): StoreResultReducer<T> {
    return toStoreResultReducer(
        scope = owner.reducerCoroutineScope,
        started = owner.reducerSharingStarted,
    )
}

context(owner: ReducerOwner)
/**
 * The source already emits StoreResult values, yet both mappers receive the plain T.
 */
fun <T, State> Flow<StoreResult<T>>.storeResultToReducer(
    initialState: suspend (T) -> State,
    nextState: suspend (state: State, T) -> State = { _, value -> initialState(value) }
): StoreResultReducer<State> {
    return storeResultToReducer(
        initialState = initialState,
        nextState = nextState,
        scope = owner.reducerCoroutineScope,
        started = owner.reducerSharingStarted,
    )
}

context(owner: ReducerOwner)
fun <T> Flow<StoreResult<T>>.storeResultToReducer(): StoreResultReducer<T> {
    return storeResultToReducer(
        scope = owner.reducerCoroutineScope,
        started = owner.reducerSharingStarted
    )
}
