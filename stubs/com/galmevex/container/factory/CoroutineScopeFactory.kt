// Stand-in for the container library com.galmevex.container, which can't be had here: makes the
// scope that a store's cache runs in.
package com.galmevex.container.factory

import kotlinx.coroutines.CoroutineScope

fun interface CoroutineScopeFactory {
    fun create(): CoroutineScope
}
