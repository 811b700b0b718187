/*
 * Runs one load by request source: unless Fresh, it emits a local value from loader, or else the
 * first observer value; unless Offline, it fetches, emits the remote value to observers and saves
 * it.
 */
package com.galmevex.store.internal.stores.common

import com.galmevex.container.LocalSourceType
import com.galmevex.container.RemoteSourceType
import com.galmevex.store.exceptions.NoCachedDataException
import com.galmevex.store.load.LoadRequestSource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

@PublishedApi
internal class DefaultCoreLoaderDelegate<R> : CoreLoaderDelegate<R> {

    override suspend fun processDataLoad(
        emitter: CoreEmitter<R>,
        requestSource: LoadRequestSource,
        fetcher: suspend () -> R,
        loader: suspend () -> R?,
        observer: () -> Flow<R>,
        saver: suspend (R) -> Unit,
    ) {
        val loadLocal = requestSource != LoadRequestSource.Fresh
        val loadRemote = requestSource != LoadRequestSource.Offline
        val isOffline = !loadRemote

        val localValue: R? = if (loadLocal) {
            val localValue = loader() ?: observer().firstOrNull()
            if (localValue != null) {
                // Observers are notified of the local value only for Offline requests, since
                // otherwise the remote emit below notifies them.
                emitter.emit(localValue, sourceType = LocalSourceType, notifyObservers = isOffline)
            }
            localValue
        } else null

        if (!loadRemote) {
            // loadLocal == true here
            if (localValue == null) {
                throw NoCachedDataException()
            }

            return
        }

        val newValue = fetcher()
        emitter.emit(newValue, sourceType = RemoteSourceType, notifyObservers = true)

        // Skips the save when the fetched value equals the local one; after a Fresh request
        // localValue is null, so any non-null fetched value is saved.
        if (localValue == newValue) {
            return
        }

        saver(newValue)
    }

}
