/*
 * Injects a MediumView's members through Dagger's linker. attach looks up a binding for
 * BeekeeperCredentials and the members binding of AttachmentView. getDependencies reports both as
 * member-injection dependencies. injectMembers sets credentials and then delegates to the
 * supertype binding. attach must run before injectMembers, which dereferences both fields with !!.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `MediumView$$InjectAdapter` : Binding<MediumView>(null, "members/ch.beekeeper.sdk.ui.customviews.MediumView", false, MediumView::class.java), MembersInjector<MediumView> {
    private var credentials: Binding<BeekeeperCredentials>? = null
    private var supertype: Binding<AttachmentView<*>>? = null

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null for a request, attach returns at once, leaving that field and
        // any later one null.
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", MediumView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.customviews.AttachmentView", MediumView::class.java, javaClass.classLoader, false, true) ?: return) as Binding<AttachmentView<*>>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>?>, injectMembersBindings: MutableSet<Binding<*>?>) {
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(`object`: MediumView) {
        `object`.credentials = credentials!!.get()
        // The AttachmentView members binding fills the fields declared in the superclass, which
        // this adapter does not set itself.
        supertype!!.injectMembers(`object`)
    }
}
