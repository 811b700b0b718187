package com.galmevex.store.reducers

import com.galmevex.container.reducer.Reducer
import com.galmevex.store.load.StoreResult

/**
 * Reducer of Store Results. The state of the reducer represents
 * the state of the source Store Result. When the source is loaded,
 * the value of the Loaded result represents accumulated values.
 *
 * @param State accumulated state of the source Store Result
 */
interface StoreResultReducer<State> : Reducer<StoreResult<State>> {

    /**
     * The transform receives the accumulated State, not the StoreResult wrapper.
     */
    fun updateState(transform: suspend (oldValue: State) -> State)

}
