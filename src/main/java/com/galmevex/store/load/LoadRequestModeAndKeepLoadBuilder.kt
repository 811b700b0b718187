/*
 * Stage offering both source mode and keep-on-load; picking either returns the stage offering only
 * the other, so each is chosen at most once before build.
 */
package com.galmevex.store.load

interface LoadRequestModeAndKeepLoadBuilder:
    LoadRequestSourceModeBuilder, LoadRequestKeepOnLoadBuilder {

    override fun offlineMode(): LoadRequestKeepOnLoadBuilder
    override fun freshMode(): LoadRequestKeepOnLoadBuilder

    override fun keepContentOnLoadAndError(replaceErrorsOnReload: Boolean): LoadRequestSourceModeBuilder
    override fun keepContentOnLoad(replaceErrorsOnReload: Boolean): LoadRequestSourceModeBuilder

    override fun build(): LoadRequest
}
