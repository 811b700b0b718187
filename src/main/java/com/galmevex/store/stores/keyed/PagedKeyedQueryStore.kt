/*
 * Combines the keyed query store and the keyed paged store over list values.
 */
package com.galmevex.store.stores.keyed

interface PagedKeyedQueryStore<Key : Any, Q : Any, T> : KeyedQueryStore<Key, Q, List<T>>, PagedKeyedStore<Key, T>
