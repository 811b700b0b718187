/*
 * Base stage of the load request builders; any stage can end with build.
 */
package com.galmevex.store.load

interface BaseLoadRequestBuilder {
    fun build(): LoadRequest
}
