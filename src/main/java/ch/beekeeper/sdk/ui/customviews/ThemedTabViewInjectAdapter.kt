/*
 * Sets ThemedTabView's colors field from the BeekeeperColors binding. attach must resolve that
 * binding before getDependencies or injectMembers run, since both read it. No supertype binding is
 * chained, so only this class's field is set.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `ThemedTabView$$InjectAdapter`() : Binding<ThemedTabView>(null, "members/ch.beekeeper.sdk.ui.customviews.ThemedTabView", false, ThemedTabView::class.java), MembersInjector<ThemedTabView> {

    private lateinit var colors: Binding<BeekeeperColors>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", ThemedTabView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
    }

    override fun injectMembers(target: ThemedTabView) {
        target.colors = colors.get()
    }
}
