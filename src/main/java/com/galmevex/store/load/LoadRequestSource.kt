package com.galmevex.store.load

enum class LoadRequestSource {
    /** Default source */
    Default,
    /** Fresh source */
    Fresh,
    /** Offline source */
    Offline
}
