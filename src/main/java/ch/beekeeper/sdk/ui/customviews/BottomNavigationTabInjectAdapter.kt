/*
 * Fills BottomNavigationTab's injected colors field. attach asks the linker for the
 * BeekeeperColors binding, getDependencies reports that binding as a members-injection dependency,
 * and injectMembers copies its current value into the tab. attach must run before the other two
 * calls, because colors is lateinit.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Members injector for [BottomNavigationTab]; the injector looks it up by its class name.
 */
class `BottomNavigationTab$$InjectAdapter` : Binding<BottomNavigationTab>(null, "members/ch.beekeeper.sdk.ui.customviews.BottomNavigationTab", false, BottomNavigationTab::class.java), MembersInjector<BottomNavigationTab> {
    private lateinit var colors: Binding<BeekeeperColors>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null, attach returns early and colors stays uninitialized.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", BottomNavigationTab::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
    }

    override fun injectMembers(`object`: BottomNavigationTab) {
        `object`.colors = colors.get()
    }
}
