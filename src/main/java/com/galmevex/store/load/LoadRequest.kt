package com.galmevex.store.load

import com.galmevex.container.ContainerMetadata
import com.galmevex.container.cache.ReloadStrategy

/**
 * How a store loads a value: from which source, and how a reload treats the value it replaces
 * ([config]), or, for a reload by a new query, [queryConfig]. A request is also the metadata of
 * the results it loads.
 */
data class LoadRequest(
    val requestSource: LoadRequestSource = LoadRequestSource.Default,
    val config: ReloadStrategy = ReloadStrategy(),
    val queryConfig: ReloadStrategy = config,
) : ContainerMetadata {

    companion object {
        fun builder(): LoadRequestModeAndKeepLoadBuilder = LoadRequestBuilderImpl()
    }
}

private class LoadRequestBuilderImpl : LoadRequestModeAndKeepLoadBuilder {

    private var request = LoadRequest()

    override fun offlineMode() = apply { request = request.copy(requestSource = LoadRequestSource.Offline) }

    override fun freshMode() = apply { request = request.copy(requestSource = LoadRequestSource.Fresh) }

    override fun keepContentOnLoad(replaceErrorsOnReload: Boolean) = apply {
        val strategy = ReloadStrategy(keepValueOnLoad = true, replaceErrorOnLoad = replaceErrorsOnReload)
        request = request.copy(config = strategy, queryConfig = strategy)
    }

    // The content of another query is not kept over an error of the new one.
    override fun keepContentOnLoadAndError(replaceErrorsOnReload: Boolean) = apply {
        val strategy = ReloadStrategy(keepValueOnLoad = true, replaceErrorOnLoad = replaceErrorsOnReload)
        request = request.copy(config = strategy.copy(keepValueOnError = true), queryConfig = strategy)
    }

    override fun build() = request
}
