/*
 * Base for store builders: each setter writes one option into the SharedConfig and returns the
 * builder registered through setReference, so chained calls keep the concrete builder type.
 * setReference must run before any setter, because ref is lateinit and reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package com.galmevex.store.internal.builders

import com.galmevex.container.factory.CoroutineScopeFactory
import com.galmevex.container.subject.transformation.LoaderDecorator
import com.galmevex.store.builders.base.BaseBuilder
import com.galmevex.store.load.LoadRequest
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

/**
 * config defaults to a new SharedConfig but can be supplied, so a caller may hand in an existing
 * one.
 */
internal open class BaseBuilderImpl<OutBuilder : Any>(
    val config: SharedConfig = SharedConfig()
) : BaseBuilder<OutBuilder> {

    protected lateinit var ref: OutBuilder

    override fun setInMemoryCacheTimeout(duration: Duration): OutBuilder {
        config.setInMemoryCacheTimeout(duration)
        return ref
    }

    override fun setCoroutineContext(context: CoroutineContext): OutBuilder {
        config.setCoroutineContext(context)
        return ref
    }

    override fun setCoroutineScopeFactory(factory: CoroutineScopeFactory): OutBuilder {
        config.setCoroutineScopeFactory(factory)
        return ref
    }

    override fun setLoadRequest(flow: Flow<LoadRequest>): OutBuilder {
        config.setLoadRequestFlow(flow)
        return ref
    }

    override fun setLoaderDecorator(loaderDecorator: LoaderDecorator): OutBuilder {
        config.setLoaderDecorator(loaderDecorator)
        return ref
    }

    // Sets the builder instance that the setters above return
    fun setReference(reference: OutBuilder) {
        ref = reference
    }

}
