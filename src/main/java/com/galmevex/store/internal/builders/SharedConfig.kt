/*
 * Holds the settings of one store. The BaseBuilder steps write them, the builders pass the same
 * instance down each step, and the store reads them once it is built. The setters check nothing,
 * and a later call replaces the earlier value.
 */
package com.galmevex.store.internal.builders

import com.galmevex.container.factory.CoroutineScopeFactory
import com.galmevex.container.subject.transformation.LoaderDecorator
import com.galmevex.store.load.LoadRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration

/**
 * The settings of one store, written by its builders and read when the store is built.
 */
internal class SharedConfig {

    /**
     * Defaults to zero unless setInMemoryCacheTimeout is called.
     */
    var cacheTimeout: Duration = Duration.ZERO
        private set
    var loadContext: CoroutineContext = EmptyCoroutineContext
        private set
    /**
     * Each call to the default factory makes a new scope; SupervisorJob keeps one failing child
     * from cancelling the others.
     */
    var scopeFactory = CoroutineScopeFactory { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
        private set
    /**
     * By default, a single LoadRequest built with its default arguments.
     */
    var loadRequests: Flow<LoadRequest> = flowOf(LoadRequest())
        private set
    /**
     * Null means no decorator has been set.
     */
    var decorator: LoaderDecorator? = null
        private set

    fun setInMemoryCacheTimeout(timeout: Duration) {
        cacheTimeout = timeout
    }

    fun setCoroutineContext(context: CoroutineContext) {
        loadContext = context
    }

    fun setCoroutineScopeFactory(factory: CoroutineScopeFactory) {
        scopeFactory = factory
    }

    fun setLoadRequestFlow(flow: Flow<LoadRequest>) {
        loadRequests = flow
    }

    fun setLoaderDecorator(loaderDecorator: LoaderDecorator) {
        decorator = loaderDecorator
    }
}
