/*
 * Dagger members injector that sets the injected fields of a LinkView. attach asks the Linker for
 * three bindings: BeekeeperColors, BeekeeperCredentials and the members binding of AttachmentView.
 * getDependencies reports all three as member-injection dependencies. injectMembers copies values
 * from the first two into the view and then hands the same object to the supertype binding. The
 * fields are lateinit, so attach must complete before the other two methods are called.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Dagger members injector for [LinkView].
 */
@Suppress("UNCHECKED_CAST")
class `LinkView$$InjectAdapter` : Binding<LinkView>(null, "members/ch.beekeeper.sdk.ui.customviews.LinkView", false, LinkView::class.java), MembersInjector<LinkView> {

    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var supertype: Binding<AttachmentView<*>>

    override fun attach(linker: Linker) {
        // A null binding makes attach return at once, which leaves this and every later field
        // unset.
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", LinkView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", LinkView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>

        // The "members/" key asks for the members injector of the superclass rather than for a
        // provider of instances.
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.customviews.AttachmentView", LinkView::class.java, javaClass.classLoader, false, true) ?: return) as Binding<AttachmentView<*>>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
        injectMembersBindings.add(credentials)

        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(`object`: LinkView) {
        `object`.colors = colors.get()
        `object`.credentials = credentials.get()

        // The superclass members are injected after this class's own fields.
        supertype.injectMembers(`object`)
    }
}
