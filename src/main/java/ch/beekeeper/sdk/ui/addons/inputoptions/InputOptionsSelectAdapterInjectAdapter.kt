/*
 * Dagger members injector for `InputOptionsSelectAdapter`. `attach` requests a `BeekeeperColors`
 * binding and the members binding of `HeaderFooterAdapter` from the linker. `getDependencies`
 * reports both, and `injectMembers` sets `colors` and then passes the object to the superclass
 * injector. `attach` must run first, since the other two methods dereference both fields with
 * `!!`.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Injection Adapter for InputOptionsSelectAdapter
 */
class `InputOptionsSelectAdapter$$InjectAdapter` : Binding<InputOptionsSelectAdapter?>(null, "members/ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsSelectAdapter", false, InputOptionsSelectAdapter::class.java), MembersInjector<InputOptionsSelectAdapter?> {
    private var colors: Binding<BeekeeperColors>? = null
    private var supertype: Binding<HeaderFooterAdapter<*>?>? = null

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null here, `attach` returns early, and neither binding field is
        // set.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", InputOptionsSelectAdapter::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter", InputOptionsSelectAdapter::class.java, javaClass.classLoader, false, true) ?: return) as Binding<HeaderFooterAdapter<*>?>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>?, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors!!)
        injectMembersBindings.add(supertype!!)
    }

    override fun injectMembers(`object`: InputOptionsSelectAdapter?) {
        // The object must be non-null, and `colors` is set before the superclass members are
        // injected.
        `object`!!.colors = colors!!.get()
        supertype!!.injectMembers(`object`)
    }
}
