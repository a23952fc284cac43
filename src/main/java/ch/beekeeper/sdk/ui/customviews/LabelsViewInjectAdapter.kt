/*
 * Supplies the members of LabelsView: attach requests the BeekeeperColors binding and the member
 * binding for FlowLayout, getDependencies reports both, and injectMembers sets colors and then
 * lets the FlowLayout binding fill the inherited members.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `LabelsView$$InjectAdapter` : Binding<LabelsView>(
    null,
    "members/ch.beekeeper.sdk.ui.customviews.LabelsView",
    false,
    LabelsView::class.java
), MembersInjector<LabelsView> {

    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var supertype: Binding<FlowLayout>

    override fun attach(linker: Linker) {
        // If the colors lookup returns null, attach returns before the FlowLayout binding is
        // requested, and both fields stay unassigned.
        colors = (linker.requestBinding(
            "ch.beekeeper.sdk.core.config.BeekeeperColors",
            LabelsView::class.java,
            this::class.java.classLoader,
        ) ?: return) as Binding<BeekeeperColors>
        supertype = (linker.requestBinding(
            "members/ch.beekeeper.sdk.ui.customviews.FlowLayout",
            LabelsView::class.java,
            this::class.java.classLoader,
            false,
            true,
        ) ?: return) as Binding<FlowLayout>
    }

    override fun getDependencies(
        bindings: MutableSet<Binding<*>>,
        dependencies: MutableSet<Binding<*>>
    ) {
        dependencies.add(colors)
        dependencies.add(supertype)
    }

    override fun injectMembers(view: LabelsView) {
        view.colors = colors.get()
        // Members declared in FlowLayout are not set by this adapter itself; this call fills them.
        supertype.injectMembers(view)
    }
}
