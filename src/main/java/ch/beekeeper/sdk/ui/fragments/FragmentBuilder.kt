/*
 * Contract for creating a fragment of type T with its arguments.
 */
package ch.beekeeper.sdk.ui.fragments

import androidx.fragment.app.Fragment

interface FragmentBuilder<T: Fragment> {
    fun build(): T
}
