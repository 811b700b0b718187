/*
 * Adds the fetch-distance setting to the shared base builder, storing it in the SharedPageConfig
 * it was given.
 */
package com.galmevex.store.internal.builders.paged

import com.galmevex.store.builders.BasePagedBuilder
import com.galmevex.store.internal.builders.BaseBuilderImpl
import com.galmevex.store.internal.builders.SharedConfig

/**
 * BaseBuilderImpl with the paging setting, written into the shared page config.
 */
internal class BasePagedBuilderImpl<OutBuilder : Any>(
    config: SharedConfig,
    private val pageConfig: SharedPageConfig<*, *>,
) : BaseBuilderImpl<OutBuilder>(config), BasePagedBuilder<OutBuilder> {

    /**
     * Writes into the config object that every builder in one chain shares. It returns ref, which
     * each owning builder sets to itself in its init block.
     */
    override fun setFetchDistance(itemCount: Int): OutBuilder {
        pageConfig.fetchDistance = itemCount
        return ref
    }
}
