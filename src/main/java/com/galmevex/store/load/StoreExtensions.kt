/*
 * Shortcuts that read a store's current result through get and return its value or its exception,
 * each null when absent.
 */
package com.galmevex.store.load

import com.galmevex.store.stores.base.BaseStore
import com.galmevex.store.stores.keyed.KeyedStore

inline fun <T> BaseStore<T>.getOrNull(): T? = get().getOrNull()

inline fun <Key : Any, T> KeyedStore<Key, T>.getOrNull(key: Key): T? = get(key).getOrNull()

inline fun <T> BaseStore<T>.failureOrNull(): Exception? = get().failureOrNull()

inline fun <Key : Any, T> KeyedStore<Key, T>.failureOrNull(key: Key): Exception? = get(key).failureOrNull()
