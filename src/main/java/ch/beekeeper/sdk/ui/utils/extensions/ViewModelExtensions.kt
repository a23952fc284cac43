/*
 * Builds read-only property delegates that resolve a ViewModel of a given class through
 * ViewModelProviders. Calls go from bindViewModel to bindViewModelOf to bind, which wraps a
 * provider finder and the class in a LazyWithTarget. An activity resolves against itself, while a
 * fragment resolves against its hosting activity, so the fragment shares that activity's instances
 * and needs to be attached when the property is read.
 */
package ch.beekeeper.sdk.ui.utils.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import ch.beekeeper.sdk.ui.utils.LazyWithTarget
import kotlin.properties.ReadOnlyProperty

/**
 * Private reified shorthand that only passes V::class.java along.
 */
private inline fun <reified V : ViewModel> FragmentActivity.bindViewModel(): ReadOnlyProperty<FragmentActivity, V> {
    return bindViewModelOf(V::class.java)
}

private inline fun <reified V : ViewModel> Fragment.bindViewModel(): ReadOnlyProperty<Fragment, V> {
    return bindViewModelOf(V::class.java)
}

fun <V : ViewModel> FragmentActivity.bindViewModelOf(clazz: Class<V>): ReadOnlyProperty<FragmentActivity, V> {
    return bind(clazz, viewModelProviderFinder)
}

fun <V : ViewModel> Fragment.bindViewModelOf(clazz: Class<V>): ReadOnlyProperty<Fragment, V> {
    return bind(clazz, viewModelProviderFinder)
}

private val FragmentActivity.viewModelProviderFinder: FragmentActivity.() -> ViewModelProvider
    get() = { ViewModelProviders.of(this) }

// Fragments share the view model scope of their hosting activity
private val Fragment.viewModelProviderFinder: Fragment.() -> ViewModelProvider
    get() = { ViewModelProviders.of(activity!!) }

/**
 * The lambda ignores its second argument; it runs the finder on the target and calls get(clazz),
 * which returns the provider's existing instance for that class or creates one.
 */
private fun <T, V : ViewModel> bind(clazz: Class<V>, finder: (T) -> ViewModelProvider): LazyWithTarget<T, V> {
    return LazyWithTarget { t, _ -> finder.invoke(t).get(clazz) }
}
