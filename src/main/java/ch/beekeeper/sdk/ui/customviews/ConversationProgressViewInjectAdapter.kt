/*
 * Members injector for ConversationProgressView in the Dagger 1 binding style. attach looks up the
 * BeekeeperColors binding by its class name. getDependencies reports it to the graph, and
 * injectMembers copies its value into the view's colors field. The lateinit binding must be set by
 * attach before the other two methods run.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `ConversationProgressView$$InjectAdapter` :
        Binding<ConversationProgressView>(
                null, "members/ch.beekeeper.sdk.ui.customviews.ConversationProgressView", false,
                ConversationProgressView::class.java
        ), MembersInjector<ConversationProgressView> {

    private lateinit var colors: Binding<BeekeeperColors>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // When the linker returns null, the method returns early and colors stays unset.
        colors = (linker.requestBinding(
                "ch.beekeeper.sdk.core.config.BeekeeperColors", ConversationProgressView::class.java,
                javaClass.classLoader
        ) ?: return) as Binding<BeekeeperColors>
    }

    override fun getDependencies(
            getBindings: Set<Binding<*>>,
            injectMembersBindings: MutableSet<Binding<*>>
    ) {
        injectMembersBindings.add(colors)
    }

    override fun injectMembers(v: ConversationProgressView) {
        v.colors = colors.get()
    }
}
