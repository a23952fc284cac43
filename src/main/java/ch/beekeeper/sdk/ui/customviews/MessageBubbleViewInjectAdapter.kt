/*
 * Dagger members-injection binding that fills the colors field of MessageBubbleView. attach looks
 * up the BeekeeperColors binding by key, getDependencies reports it as a members dependency, and
 * injectMembers copies the provided value into the view.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `MessageBubbleView$$InjectAdapter` : Binding<MessageBubbleView>(
        null, "members/ch.beekeeper.sdk.ui.customviews.MessageBubbleView", false,
        MessageBubbleView::class.java
), MembersInjector<MessageBubbleView> {

    private lateinit var colors : Binding<BeekeeperColors>;

    override fun attach(linker : Linker) {
        // If the linker returns null, attach returns early and the colors binding is left unset.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors",
                MessageBubbleView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>;
    }

    override fun getDependencies(getBindings : MutableSet<Binding<*>>,
                                 injectMembersBindings : MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors);
    }

    override fun injectMembers(instance : MessageBubbleView) {
        instance.colors = colors.get();
    }
}
