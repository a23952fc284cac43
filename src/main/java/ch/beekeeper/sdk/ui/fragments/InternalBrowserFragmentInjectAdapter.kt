/*
 * Creates InternalBrowserFragment instances and fills their injected fields within a Binding-based
 * injector. attach looks up the bindings for the fragment's two dependencies and for
 * BaseFragment's members, and getDependencies reports them. injectMembers copies the values in and
 * then lets the BaseFragment binding do its part. attach has to run before get or injectMembers,
 * because all three fields are lateinit.
 */
package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

class `InternalBrowserFragment$$InjectAdapter` :
    Binding<InternalBrowserFragment>("ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment",
        "members/ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment",
        false,
        InternalBrowserFragment::class.java), Provider<InternalBrowserFragment>,
    MembersInjector<InternalBrowserFragment> {
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var beekeeperConfig: Binding<BeekeeperConfig>
    private lateinit var supertype: Binding<BaseFragment>

    override fun attach(linker: Linker) {
        // If any lookup returns null, attach returns at once and leaves that field and every later
        // one unset.
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
            InternalBrowserFragment::class.java,
            javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        beekeeperConfig =
            (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig",
                InternalBrowserFragment::class.java,
                javaClass.classLoader) ?: return) as Binding<BeekeeperConfig>
        // The "members/" key asks for a binding that injects BaseFragment's fields into an
        // existing object rather than one that provides a new instance.
        supertype =
            (linker.requestBinding("members/ch.beekeeper.sdk.ui.fragments.BaseFragment",
                InternalBrowserFragment::class.java,
                javaClass.classLoader,
                false,
                true) ?: return) as Binding<BaseFragment>
    }

    /**
     * All three are reported as members-injection dependencies and none as get dependencies.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(beekeeperConfig)
        injectMembersBindings.add(supertype)
    }

    override fun get(): InternalBrowserFragment {
        // The no-argument constructor sets no arguments bundle, so this instance carries no URI
        // unlike one made by the Builder.
        val result = InternalBrowserFragment()
        injectMembers(result)
        return result
    }

    /**
     * The subclass fields are set first, then the supertype binding fills the inherited ones on
     * the same object.
     */
    override fun injectMembers(fragment: InternalBrowserFragment) {
        fragment.credentials = credentials.get()
        fragment.beekeeperConfig = beekeeperConfig.get()
        supertype.injectMembers(fragment)
    }
}
