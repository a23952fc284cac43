/*
 * Dagger members injector for LoadingButton with one dependency. attach resolves the
 * BeekeeperColors binding and getDependencies reports it. injectMembers assigns colors.get() to
 * the button. There is no supertype binding, so superclass fields are not injected here.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Dagger members injector for [LoadingButton].
 */
@Suppress("UNCHECKED_CAST")
class `LoadingButton$$InjectAdapter` : Binding<LoadingButton>(null, "members/ch.beekeeper.sdk.ui.customviews.LoadingButton", false, LoadingButton::class.java), MembersInjector<LoadingButton> {

    private lateinit var colors: Binding<BeekeeperColors>

    override fun attach(linker: Linker) {
        // If the linker returns null, attach returns early and colors stays uninitialised.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", LoadingButton::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
    }

    override fun injectMembers(`object`: LoadingButton) {
        `object`.colors = colors.get()
    }
}
