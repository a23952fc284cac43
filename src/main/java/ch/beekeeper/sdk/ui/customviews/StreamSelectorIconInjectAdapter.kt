/*
 * Lets the injector fill the colors field of StreamSelectorIcon. attach looks up the
 * BeekeeperColors binding, getDependencies reports it as needed for member injection, and
 * injectMembers copies its value into the view.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Adapter for the inject field colors.
 */
class `StreamSelectorIcon$$InjectAdapter` : Binding<StreamSelectorIcon>(null, "members/ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon", false, StreamSelectorIcon::class.java), MembersInjector<StreamSelectorIcon> {
    private lateinit var colors: Binding<BeekeeperColors>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null, attach stops here and the field stays unassigned.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", StreamSelectorIcon::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
    }

    override fun injectMembers(iconSelector: StreamSelectorIcon) {
        iconSelector.colors = colors.get()
    }

}
