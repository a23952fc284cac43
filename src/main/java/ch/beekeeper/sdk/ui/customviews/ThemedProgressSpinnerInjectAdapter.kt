/*
 * Fills ThemedProgressSpinner's injected colors field through the Linker. attach resolves the
 * BeekeeperColors binding by key, getDependencies reports it as a members-injection dependency,
 * and injectMembers copies its value into the target. attach must run before the other two,
 * because both read the lateinit binding.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `ThemedProgressSpinner$$InjectAdapter`() : Binding<ThemedProgressSpinner>(null, "members/ch.beekeeper.sdk.ui.customviews.ThemedProgressSpinner", false, ThemedProgressSpinner::class.java), MembersInjector<ThemedProgressSpinner> {

    private lateinit var colors: Binding<BeekeeperColors>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", ThemedProgressSpinner::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
    }

    override fun injectMembers(target: ThemedProgressSpinner) {
        target.colors = colors.get()
    }
}
