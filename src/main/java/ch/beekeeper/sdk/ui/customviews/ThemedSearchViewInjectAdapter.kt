/*
 * Injects ThemedSearchView's colors field, then hands the same target to the binding for
 * SearchView's members, so fields of this class and of its supertype are both filled. attach
 * requests the supertype binding only after colors has resolved. getDependencies lists both
 * bindings so the Linker can link them.
 */
package ch.beekeeper.sdk.ui.customviews

import androidx.appcompat.widget.SearchView
import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `ThemedSearchView$$InjectAdapter` : Binding<ThemedSearchView>(null, "members/ch.beekeeper.sdk.ui.customviews.ThemedSearchView", false, ThemedSearchView::class.java), MembersInjector<ThemedSearchView> {

    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var supertype: Binding<SearchView>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", ThemedSearchView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        supertype = (linker.requestBinding("members/androidx.appcompat.widget.SearchView", ThemedSearchView::class.java, javaClass.classLoader, false, true) ?: return) as Binding<SearchView>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(target: ThemedSearchView) {
        target.colors = colors.get()
        // This runs after this class's own field is set, and the supertype binding fills any
        // fields declared on SearchView.
        supertype.injectMembers(target)
    }
}
