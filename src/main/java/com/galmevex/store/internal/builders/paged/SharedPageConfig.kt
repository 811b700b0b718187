package com.galmevex.store.internal.builders.paged

/**
 * The paging settings of one paged store; fetchDistance is set by its builders.
 */
internal class SharedPageConfig<PageKey : Any, T>(
    val initialKey: PageKey,
    val itemId: (T) -> Any,
) {
    var fetchDistance: Int = 1
}
