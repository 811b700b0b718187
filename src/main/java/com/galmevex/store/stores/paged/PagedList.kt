/*
 * Holds one page of results: its items, the key of the next page, and metadata that defaults to
 * EmptyMetadata.
 */
package com.galmevex.store.stores.paged

import androidx.compose.runtime.Immutable
import com.galmevex.container.ContainerMetadata
import com.galmevex.container.EmptyMetadata
import com.galmevex.container.subject.paging.TotalPagedItemsCountMetadata

@Immutable
data class PagedList<PageKey, out T>(
    val items: List<T>,
    val nextKey: PageKey?,
    val metadata: ContainerMetadata = EmptyMetadata
) {

    /**
     * Wraps a total item count in TotalPagedItemsCountMetadata, so callers can pass a plain number
     * instead of metadata.
     */
    constructor(
        items: List<T>,
        nextKey: PageKey?,
        totalCount: Int
    ) : this(items, nextKey, TotalPagedItemsCountMetadata(totalCount))

}
