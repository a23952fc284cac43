/*
 * Read-only property delegate that computes its value on the first read from the owning object and
 * the property. It then returns the cached value on every later read.
 */
package ch.beekeeper.sdk.ui.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LazyWithTarget<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    /**
     * EMPTY is a private marker, so a null result from the initializer is cached and not
     * recomputed.
     */
    private var value: Any? = EMPTY

    override operator fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }

    private object EMPTY
}
