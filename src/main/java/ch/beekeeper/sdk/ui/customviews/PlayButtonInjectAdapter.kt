/*
 * Performs member injection for PlayButton: attach asks the linker for the BeekeeperColors binding
 * and the AppCompatImageView members binding, getDependencies reports both, and injectMembers
 * writes colors and then runs the supertype's injection. attach must run before the other two
 * methods, since they read the lateinit bindings.
 */
package ch.beekeeper.sdk.ui.customviews

import androidx.appcompat.widget.AppCompatImageView
import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/* ktlint-disable */

class `PlayButton$$InjectAdapter` : Binding<PlayButton>(null, "members/ch.beekeeper.sdk.ui.customviews.PlayButton", false, PlayButton::class.java), MembersInjector<PlayButton> {

    private lateinit var colors: Binding<BeekeeperColors>

    private lateinit var supertype: Binding<AppCompatImageView>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null, attach stops here and neither binding field is set.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", PlayButton::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        supertype = (linker.requestBinding("members/androidx.appcompat.widget.AppCompatImageView", PlayButton::class.java, javaClass.classLoader, false, true) ?: return) as Binding<AppCompatImageView>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>?>?, injectMembersBindings: MutableSet<Binding<*>?>?) {
        injectMembersBindings!!.add(colors)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(button: PlayButton) {
        button.colors = colors.get()
        supertype.injectMembers(button)
    }

}
