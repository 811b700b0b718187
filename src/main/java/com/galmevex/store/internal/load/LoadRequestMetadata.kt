/*
 * Lets a LoadRequest be used as ContainerMetadata by returning the same object.
 */
package com.galmevex.store.internal.load

import com.galmevex.container.ContainerMetadata
import com.galmevex.store.load.LoadRequest

internal fun LoadRequest.getMetadata(): ContainerMetadata = this
