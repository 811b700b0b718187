/*
 * Shared builder settings, where each setter returns OutBuilder so calls can chain on the concrete
 * builder type.
 */
package com.galmevex.store.builders.base

import com.galmevex.container.factory.CoroutineScopeFactory
import com.galmevex.container.subject.transformation.LoaderDecorator
import com.galmevex.store.load.LoadRequest
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

interface BaseBuilder<OutBuilder> {

    fun setInMemoryCacheTimeout(
        duration: Duration,
    ): OutBuilder

    fun setCoroutineContext(
        context: CoroutineContext,
    ): OutBuilder

    fun setCoroutineScopeFactory(
        factory: CoroutineScopeFactory,
    ): OutBuilder

    fun setLoadRequest(
        flow: Flow<LoadRequest>,
    ): OutBuilder

    /**
     * Wraps the single request in a one-element flow and delegates to the flow overload, so
     * implementers only need to write that one.
     */
    fun setLoadRequest(
        loadRequest: LoadRequest,
    ): OutBuilder = setLoadRequest(flowOf(loadRequest))

    fun setLoaderDecorator(
        loaderDecorator: LoaderDecorator,
    ): OutBuilder

}
