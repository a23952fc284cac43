/*
 * Supplies the colors field of InputOptionsButton: attach asks the linker for the BeekeeperColors
 * binding, getDependencies reports that binding, and injectMembers copies its current instance
 * into the button.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `InputOptionsButton$$InjectAdapter` : Binding<InputOptionsButton>(
    null,
    "members/ch.beekeeper.sdk.ui.customviews.InputOptionsButton",
    false,
    InputOptionsButton::class.java
), MembersInjector<InputOptionsButton> {

    private lateinit var colors: Binding<BeekeeperColors>

    override fun attach(linker: Linker) {
        // A null result returns early and leaves colors unassigned, so getDependencies and
        // injectMembers must only run after an attach that found the binding.
        colors = (linker.requestBinding(
            "ch.beekeeper.sdk.core.config.BeekeeperColors",
            InputOptionsButton::class.java,
            this::class.java.classLoader,
        ) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(
        bindings: MutableSet<Binding<*>>,
        dependencies: MutableSet<Binding<*>>,
    ) {
        dependencies.add(colors)
    }

    override fun injectMembers(button: InputOptionsButton) {
        button.colors = colors.get()
    }
}
