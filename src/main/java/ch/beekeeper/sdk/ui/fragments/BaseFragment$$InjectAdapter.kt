/*
 * Injects the five @Inject fields of BaseFragment through Dagger's reflection-free binding API.
 * attach asks the linker for one binding per field by key, plus a members binding for Fragment,
 * and stores them in lateinit fields, so it must run before getDependencies or injectMembers read
 * them. getDependencies reports every stored binding to the linker. injectMembers then copies a
 * value from each binding into the fragment and passes the object on to the supertype binding.
 */
package ch.beekeeper.sdk.ui.fragments

import androidx.fragment.app.Fragment

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.ui.utils.ErrorHandler

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `BaseFragment$$InjectAdapter` : Binding<BaseFragment>(null, "members/ch.beekeeper.sdk.ui.fragments.BaseFragment", false, ch.beekeeper.sdk.ui.fragments.BaseFragment::class.java), MembersInjector<BaseFragment> {
    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var network: Binding<ConnectivityService>
    private lateinit var errorHandler: Binding<ErrorHandler>
    private lateinit var analytics: Binding<Analytics>
    private lateinit var supertype: Binding<Fragment>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null for any key, attach returns at once and the fields after it
        // stay unset, so reading them would throw UninitializedPropertyAccessException.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", BaseFragment::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", BaseFragment::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
        network = (linker.requestBinding("ch.beekeeper.sdk.core.network.ConnectivityService", BaseFragment::class.java, javaClass.classLoader) ?: return) as Binding<ConnectivityService>
        errorHandler = (linker.requestBinding("ch.beekeeper.sdk.ui.utils.ErrorHandler", BaseFragment::class.java, javaClass.classLoader) ?: return) as Binding<ErrorHandler>
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", BaseFragment::class.java, javaClass.classLoader) ?: return) as Binding<Analytics>
        // The "members/" prefix asks for the Fragment members injector instead of a Fragment
        // instance, matching the key this class declares for itself.
        supertype =
            (linker.requestBinding("members/androidx.fragment.app.Fragment", BaseFragment::class.java, javaClass.classLoader, false, true) ?: return) as Binding<Fragment>
    }

    override fun getDependencies(
            getBindings: MutableSet<Binding<*>>,
            injectMembersBindings: MutableSet<Binding<*>>
    ) {
        // All six bindings go into injectMembersBindings and none into getBindings.
        injectMembersBindings.add(colors)

        injectMembersBindings.add(preferences)
        injectMembersBindings.add(network)
        injectMembersBindings.add(errorHandler)
        injectMembersBindings.add(analytics)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(obj: BaseFragment) {
        obj.colors = colors.get()
        obj.preferences = preferences.get()
        obj.network = network.get()
        obj.errorHandler = errorHandler.get()
        obj.analytics = analytics.get()
        // The supertype's members are injected only after this class's own fields are set.
        supertype.injectMembers(obj)
    }
}
