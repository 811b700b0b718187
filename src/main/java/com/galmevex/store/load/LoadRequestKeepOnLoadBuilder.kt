/*
 * Builder stage for keeping content while loading; either choice returns a stage that can only
 * build.
 */
package com.galmevex.store.load

interface LoadRequestKeepOnLoadBuilder: BaseLoadRequestBuilder {
    fun keepContentOnLoad(replaceErrorsOnReload: Boolean = true): BaseLoadRequestBuilder
    fun keepContentOnLoadAndError(replaceErrorsOnReload: Boolean = true): BaseLoadRequestBuilder

    override fun build(): LoadRequest
}
