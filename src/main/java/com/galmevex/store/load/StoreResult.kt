/*
 * Models a store load's outcome as Loading, Loaded with a value, or Failed with an exception, with
 * sourceType and backgroundLoadState read from the result's metadata. Adding metadata with plus
 * rebuilds a completed result with the merged metadata.
 */
package com.galmevex.store.load

import androidx.compose.runtime.Immutable
import com.galmevex.container.BackgroundLoadState
import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata
import com.galmevex.container.SourceType
import com.galmevex.container.backgroundLoadState
import com.galmevex.container.sourceType

@Immutable
sealed class StoreResult<out T> {

    open val metadata: ContainerMetadata = EmptyMetadata

    val sourceType: SourceType
        get() = metadata.sourceType
    val backgroundLoadState: BackgroundLoadState
        get() = metadata.backgroundLoadState

    operator fun plus(metadata: ContainerMetadata): StoreResult<T> {
        val combinedMetadata = this.metadata + metadata
        return when (this) {
            is Failed -> Failed(exception, combinedMetadata)
            is Loaded -> Loaded(value, combinedMetadata)
            // Loading keeps EmptyMetadata and has no field to hold more, so the combined metadata
            // is dropped and the same object is returned.
            Loading -> Loading
        }
    }

    data object Loading : StoreResult<Nothing>() {
        override fun toString(): String = "Loading"
    }

    /**
     * Groups Loaded and Failed so callers can match any finished load.
     */
    sealed class Completed<out T> : StoreResult<T>()

    data class Loaded<out T>(
        val value: T,
        override val metadata: ContainerMetadata = EmptyMetadata,
    ): Completed<T>()

    data class Failed(
        val exception: Exception,
        override val metadata: ContainerMetadata = EmptyMetadata,
    ): Completed<Nothing>()
}
