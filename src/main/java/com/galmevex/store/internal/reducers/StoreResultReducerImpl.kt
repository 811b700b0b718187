/*
 * Wraps a Reducer of StoreResult: every Reducer call is forwarded to it, and updateState runs a
 * transform on the value inside that reducer's update, only when it is Loaded.
 */
package com.galmevex.store.internal.reducers

import com.galmevex.container.reducer.Reducer
import com.galmevex.store.load.StoreResult
import com.galmevex.store.reducers.StoreResultReducer
import java.util.concurrent.CancellationException

internal class StoreResultReducerImpl<State>(
    private val reducer: Reducer<StoreResult<State>>
) : StoreResultReducer<State>, Reducer<StoreResult<State>> by reducer {

    override fun updateState(transform: suspend (State) -> State) {
        reducer.update { oldResult ->
            when (oldResult) {
                is StoreResult.Failed -> oldResult
                is StoreResult.Loaded -> try {
                    StoreResult.Loaded(
                        value = transform(oldResult.value),
                        metadata = oldResult.metadata,
                    )
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the coroutine running the update is not recorded
                    // as a Failed result.
                    throw e
                } catch (e: Exception) {
                    // Any other error from transform replaces the value with Failed, keeping the
                    // old metadata.
                    StoreResult.Failed(
                        exception = e,
                        metadata = oldResult.metadata,
                    )
                }
                is StoreResult.Loading -> StoreResult.Loading
            }
        }
    }

}
