/*
 * Injects ThemedFloatingActionButton in two steps: first its own colors field, then whatever
 * member injection FloatingActionButton needs. attach resolves both bindings through the linker,
 * getDependencies reports both, and injectMembers uses them in that order.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import com.google.android.material.floatingactionbutton.FloatingActionButton

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Adapter for injecting values into [ThemedFloatingActionButton].
 */
class `ThemedFloatingActionButton$$InjectAdapter` : Binding<ThemedFloatingActionButton> (null,
        "members/ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton", false, ThemedFloatingActionButton::class.java), MembersInjector<ThemedFloatingActionButton> {

    /**
     * Member-injection binding for the FloatingActionButton superclass, keyed with the members/
     * prefix.
     */
    private lateinit var supertypeBinding: Binding<FloatingActionButton>
    private lateinit var colors: Binding<BeekeeperColors>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors",
                ThemedFloatingActionButton::class.java,
                javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        // Requested with two extra flags, false and true, unlike the colors lookup; a null result
        // ends attach before this field is assigned.
        supertypeBinding = (linker.requestBinding("members/com.google.android.material.floatingactionbutton.FloatingActionButton",
                ThemedFloatingActionButton::class.java,
                javaClass.classLoader, false, true) ?: return) as Binding<FloatingActionButton>
    }

    /**
     * Adds the bindings needed for member injection.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
        injectMembersBindings.add(supertypeBinding)
    }

    /**
     * Injects dependencies to a field.
     */
    override fun injectMembers(button: ThemedFloatingActionButton) {
        button.colors = colors.get()
        // The superclass members are injected after the view's own field, on the same button
        // instance.
        supertypeBinding.injectMembers(button)
    }

}
