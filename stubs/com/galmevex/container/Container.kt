// Stand-in for the container library com.galmevex.container, which can't be had here: the state of
// one cached value, written from what the store calls.
package com.galmevex.container

interface ContainerValue<out T> {
    val value: T
    val metadata: ContainerMetadata
}

sealed class Container<out T> {

    data class Success<out T>(
        override val value: T,
        override val metadata: ContainerMetadata = EmptyMetadata,
    ) : Container<T>(), ContainerValue<T>

    data class Error(
        val exception: Exception,
        val metadata: ContainerMetadata = EmptyMetadata,
    ) : Container<Nothing>()

    data object Pending : Container<Nothing>()
}

fun <T> successContainer(value: T, metadata: ContainerMetadata = EmptyMetadata): Container.Success<T> =
    Container.Success(value, metadata)
