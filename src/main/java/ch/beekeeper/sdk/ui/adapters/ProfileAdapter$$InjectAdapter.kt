/*
 * Injects ProfileAdapter's colors field and then its ListDataAdapter members. attach resolves both
 * bindings through the Linker, getDependencies reports them as injected bindings, and
 * injectMembers assigns colors before delegating to the supertype binding. attach must run before
 * the other two methods, because both read its lateinit fields.
 */
package ch.beekeeper.sdk.ui.adapters

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Dagger members injector for [ProfileAdapter]; the class name is resolved by Dagger at runtime.
 */
class `ProfileAdapter$$InjectAdapter`
    : Binding<ProfileAdapter>(null, "members/ch.beekeeper.sdk.ui.adapters.ProfileAdapter", false, ProfileAdapter::class.java),
      MembersInjector<ProfileAdapter> {

    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var supertype: Binding<ListDataAdapter<*>>

    override fun attach(linker: Linker) {
        // If the linker returns null for either request, attach returns early and the remaining
        // field stays uninitialised.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", ProfileAdapter::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.ListDataAdapter", ProfileAdapter::class.java, javaClass.classLoader, false, true) ?: return) as Binding<ListDataAdapter<*>>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectedBindings: MutableSet<Binding<*>>) {
        injectedBindings.add(colors)
        injectedBindings.add(supertype)
    }

    override fun injectMembers(adapter: ProfileAdapter) {
        adapter.colors = colors.get()
        supertype.injectMembers(adapter)
    }
}
