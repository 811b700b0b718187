/*
 * Adds a fetch distance, counted in items, to the base builder settings.
 */
package com.galmevex.store.builders

import com.galmevex.store.builders.base.BaseBuilder

interface BasePagedBuilder<OutBuilder> : BaseBuilder<OutBuilder> {

    fun setFetchDistance(itemCount: Int): OutBuilder

}
