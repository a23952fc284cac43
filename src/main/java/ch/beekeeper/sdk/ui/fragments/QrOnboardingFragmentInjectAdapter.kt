/*
 * Hand-written Dagger binding that builds a QrOnboardingFragment and fills its fields. attach
 * resolves the credentials binding and BaseFragment's members binding through the linker.
 * getDependencies reports both as members-injection dependencies. injectMembers sets credentials
 * and then runs the superclass injection.
 */
package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

// Dagger looks this class up by its generated name
class `QrOnboardingFragment$$InjectAdapter` : Binding<QrOnboardingFragment>, Provider<QrOnboardingFragment>, MembersInjector<QrOnboardingFragment> {
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var supertype: Binding<BaseFragment>

    /**
     * The arguments are the provide key, the members key, a non-singleton flag and the class that
     * requires this binding.
     */
    constructor() : super("ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment", "members/ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment", false, QrOnboardingFragment::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // Bindings are requested by key string, with this fragment named as the class that needs
        // them.
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", QrOnboardingFragment::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        // The "members/" key asks for BaseFragment's field-injection binding rather than a
        // provider of BaseFragment instances.
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.fragments.BaseFragment", QrOnboardingFragment::class.java, javaClass.classLoader, false, true) ?: return) as Binding<BaseFragment>
    }

    /**
     * The getBindings set is left untouched because the constructor has no injected parameters.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>?, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(supertype)
    }

    override fun get(): QrOnboardingFragment {
        val result = QrOnboardingFragment()
        injectMembers(result)
        return result
    }

    /**
     * The subclass field is set first, and then BaseFragment's own injected fields are filled by
     * its binding.
     */
    override fun injectMembers(fragment: QrOnboardingFragment) {
        fragment.credentials = credentials.get()
        supertype.injectMembers(fragment)
    }
}
