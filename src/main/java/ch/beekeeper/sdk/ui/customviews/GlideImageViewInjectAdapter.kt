/*
 * Wires Dagger's injection of the credentials field into GlideImageView. attach asks the Linker
 * for the BeekeeperCredentials binding and the ConstraintLayout members binding, getDependencies
 * reports both, and injectMembers uses them, so attach must have run first.
 */
package ch.beekeeper.sdk.ui.customviews

import androidx.constraintlayout.widget.ConstraintLayout
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Dagger `MembersInjector` for GlideImageView; found by Dagger through its class name.
 */
public class `GlideImageView$$InjectAdapter` : Binding<GlideImageView>(
        null,
        "members/ch.beekeeper.sdk.ui.customviews.GlideImageView",
        false,
        GlideImageView::class.java
), MembersInjector<GlideImageView> {
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var supertype: Binding<ConstraintLayout>

    override fun attach(linker: Linker) {
        // If requestBinding returns null, attach returns early and the fields below stay
        // uninitialized.
        credentials = (linker.requestBinding(
                "ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
                GlideImageView::class.java,
                javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        // The "members/" key names the binding that injects ConstraintLayout's own members.
        supertype = (linker.requestBinding(
                "members/androidx.constraintlayout.widget.ConstraintLayout",
                GlideImageView::class.java,
                javaClass.classLoader,
                false, true) ?: return) as Binding<ConstraintLayout>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(`object`: GlideImageView) {
        `object`.credentials = credentials.get()
        // Runs after the credentials field is set and hands the same instance on to the supertype
        // binding.
        supertype.injectMembers(`object`)
    }
}
