/*
 * Injects ThemedSmoothProgressBar's colors field, then delegates to the binding for
 * SmoothProgressBar's members. attach resolves BeekeeperColors by key and the supertype binding
 * under its members key. getDependencies registers both as members-injection dependencies.
 * injectMembers sets colors first and then lets the supertype binding fill the target.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

class `ThemedSmoothProgressBar$$InjectAdapter`() : Binding<ThemedSmoothProgressBar>(null, "members/ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar", false, ThemedSmoothProgressBar::class.java), MembersInjector<ThemedSmoothProgressBar> {

    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var supertype: Binding<SmoothProgressBar>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", ThemedSmoothProgressBar::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        // The members/ key prefix, as in this class's own key, selects the supertype's members
        // binding. This line is reached only when colors has resolved.
        supertype = (linker.requestBinding("members/fr.castorflex.android.smoothprogressbar.SmoothProgressBar", ThemedSmoothProgressBar::class.java, javaClass.classLoader, false, true) ?: return) as Binding<SmoothProgressBar>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(target: ThemedSmoothProgressBar) {
        target.colors = colors.get()
        supertype.injectMembers(target)
    }
}
