/*
 * Signals that no cached data exists and LoadRequestSource.Offline configuration disables a fresh
 * load.
 */
package com.galmevex.store.exceptions

class NoCachedDataException : Exception(
    "No cached data. " +
            "The fresh load is disabled by LoadRequestSource.Offline configuration."
)
