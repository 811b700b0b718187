/*
 * Builder stage for choosing the fresh or offline source; either choice returns a build-only
 * stage.
 */
package com.galmevex.store.load

interface LoadRequestSourceModeBuilder: BaseLoadRequestBuilder {
    fun offlineMode(): BaseLoadRequestBuilder
    fun freshMode(): BaseLoadRequestBuilder

    override fun build(): LoadRequest
}
