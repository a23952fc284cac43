/*
 * Gives the injector a way to set the colors field of ThemedCircularProgressBar. attach resolves
 * the BeekeeperColors binding through the linker, getDependencies lists it among the
 * member-injection bindings, and injectMembers assigns its current value to the bar.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Adapter for the inject field colors.
 */
class `ThemedCircularProgressBar$$InjectAdapter` : Binding<ThemedCircularProgressBar>(null,
        "members/ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar", false, ThemedCircularProgressBar::class.java), MembersInjector<ThemedCircularProgressBar> {

    private lateinit var colors: Binding<BeekeeperColors>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // The lookup uses the BeekeeperColors type name as its key, and a null result ends attach
        // early.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors",
                ThemedCircularProgressBar::class.java,
                javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
    }

    override fun injectMembers(bar: ThemedCircularProgressBar) {
        bar.colors = colors.get()
    }

}
