/*
 * Injects ConnectivityFragment's two @Inject fields through Dagger's Binding API. attach must run
 * first: it asks the Linker for the ConnectivityService, AppLifecycleObserver and Fragment members
 * bindings by key. getDependencies reports those bindings to the graph, and injectMembers or get
 * then fill the fields from them. Fragment's own members are injected last, through the supertype
 * binding.
 */
package ch.beekeeper.sdk.ui.fragments

import androidx.fragment.app.Fragment
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

/**
 * Dagger adapter that injects the members of ConnectivityFragment.
 */
@Suppress("UNCHECKED_CAST")
internal class `ConnectivityFragment$$InjectAdapter` : Binding<ConnectivityFragment>(
        "ch.beekeeper.sdk.ui.fragments.ConnectivityFragment", "members/ch.beekeeper.sdk.ui.fragments.ConnectivityFragment",
        false, ConnectivityFragment::class.java), Provider<ConnectivityFragment>, MembersInjector<ConnectivityFragment> {

    private lateinit var network: Binding<ConnectivityService>
    private lateinit var appLifecycleObserver: Binding<AppLifecycleObserver>
    private lateinit var supertype: Binding<Fragment>

    /**
     * Any request may return null. The method then returns early, leaving that field and those
     * after it uninitialized, so a later getDependencies or injectMembers would throw on the
     * lateinit access.
     */
    override fun attach(linker: Linker) {
        network = (linker.requestBinding("ch.beekeeper.sdk.core.network.ConnectivityService", ConnectivityFragment::class.java, javaClass.classLoader) ?: return) as Binding<ConnectivityService>
        appLifecycleObserver = (linker.requestBinding("ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver", ConnectivityFragment::class.java, javaClass.classLoader) ?: return) as Binding<AppLifecycleObserver>
        // The members/ prefix asks for Fragment's members-injection binding rather than a provider
        // of Fragment.
        supertype = (linker.requestBinding("members/androidx.fragment.app.Fragment", ConnectivityFragment::class.java, javaClass.classLoader, false, true) ?: return) as Binding<Fragment>
    }

    /**
     * All three go into the members-injection set, and none into getBindings.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(network)
        injectMembersBindings.add(appLifecycleObserver)
        injectMembersBindings.add(supertype)
    }

    /**
     * Builds the fragment with its no-arg constructor, then fills it just as injectMembers does.
     */
    override fun get(): ConnectivityFragment {
        val result = ConnectivityFragment()
        injectMembers(result)
        return result
    }

    override fun injectMembers(obj: ConnectivityFragment) {
        obj.network = network.get()
        obj.appLifecycleObserver = appLifecycleObserver.get()
        supertype.injectMembers(obj)
    }

}
