// Stand-in for the container library com.galmevex.container, which can't be had here: the metadata
// that travels with a cached value, written from what the store calls.
package com.galmevex.container

/**
 * Metadata is a list of parts; `+` appends, and a lookup takes the newest part of a type.
 */
interface ContainerMetadata {
    val parts: List<ContainerMetadata> get() = listOf(this)

    operator fun plus(other: ContainerMetadata): ContainerMetadata {
        val all = parts + other.parts
        return when (all.size) {
            0 -> EmptyMetadata
            1 -> all.single()
            else -> CombinedMetadata(all)
        }
    }
}

object EmptyMetadata : ContainerMetadata {
    override val parts: List<ContainerMetadata> get() = emptyList()
    override fun toString() = "EmptyMetadata"
}

private data class CombinedMetadata(override val parts: List<ContainerMetadata>) : ContainerMetadata

inline fun <reified M : ContainerMetadata> ContainerMetadata.find(): M? = parts.lastOrNull { it is M } as M?

/** Where a value came from. */
sealed interface SourceType : ContainerMetadata

data object LocalSourceType : SourceType

data object RemoteSourceType : SourceType

/** Metadata that names no source. */
data object UnknownSourceType : SourceType

val ContainerMetadata.sourceType: SourceType get() = find() ?: UnknownSourceType

/** Tells of a reload that runs, or failed, behind a value that is kept. */
sealed interface BackgroundLoadState : ContainerMetadata {
    data object Idle : BackgroundLoadState
    data object Loading : BackgroundLoadState
    data class Error(val exception: Exception) : BackgroundLoadState
}

val ContainerMetadata.backgroundLoadState: BackgroundLoadState get() = find() ?: BackgroundLoadState.Idle

/** Carries the function that reloads the value it is attached to. */
data class ReloadFunctionMetadata(
    val reloadFunction: (key: Any?, prevValue: Any?) -> Any?
) : ContainerMetadata
