/*
 * Lets Dagger's object graph create an ImageFragment or fill in an existing one. attach resolves a
 * credentials binding and a members-only Fragment binding through the linker, and get and
 * injectMembers read them. attach must run before get or injectMembers, because both binding
 * fields are lateinit.
 */
package ch.beekeeper.sdk.ui.fragments

import androidx.fragment.app.Fragment

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

class `ImageFragment$$InjectAdapter` : Binding<ImageFragment>("ch.beekeeper.sdk.ui.fragments.ImageFragment", "members/ch.beekeeper.sdk.ui.fragments.ImageFragment", false, ImageFragment::class.java), Provider<ImageFragment>, MembersInjector<ImageFragment> {

    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var supertype: Binding<Fragment>

    override fun attach(linker: Linker) {
        // If the linker returns null, attach returns at once and leaves this field and the
        // supertype field unset.
        credentials = (linker.requestBinding(
            "ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
            ImageFragment::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<BeekeeperCredentials>

        // The "members/" key asks for a binding that only injects Fragment's own members and does
        // not construct one.
        supertype = (linker.requestBinding("members/androidx.fragment.app.Fragment", ImageFragment::class.java, javaClass.classLoader, false, true) ?: return) as Binding<Fragment>
    }

    /**
     * Both bindings are reported as dependencies; injectables is left untouched.
     */
    override fun getDependencies(injectables: MutableSet<Binding<*>>, dependencies: MutableSet<Binding<*>>) {
        dependencies.add(credentials)
        dependencies.add(supertype)
    }

    override fun get(): ImageFragment {
        val fragment = ImageFragment()
        injectMembers(fragment)
        return fragment
    }

    override fun injectMembers(imageFragment: ImageFragment) {
        imageFragment.credentials = credentials.get()
        // After credentials are set, the supertype binding injects any members declared on
        // Fragment.
        supertype.injectMembers(imageFragment)
    }
}
