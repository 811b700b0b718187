// Stand-in for the container library com.galmevex.container, which can't be had here: wraps every
// load that a cache runs.
package com.galmevex.container.subject.transformation

fun interface LoaderDecorator {
    /** Runs around one load; [load] must be called for the load to happen. */
    suspend fun decorate(load: suspend () -> Unit)
}
