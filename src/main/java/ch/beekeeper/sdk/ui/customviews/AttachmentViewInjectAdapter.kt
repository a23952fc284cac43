/*
 * Member injector for AttachmentView. attach asks the linker for the Analytics binding,
 * getDependencies reports that binding as a members-injection dependency, and injectMembers copies
 * its instance into the view's analytics field. attach must run before the other two methods
 * because they read the lateinit binding.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.analytics.Analytics
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger locates this adapter by its class name
class `AttachmentView$$InjectAdapter` : Binding<AttachmentView<*>>(null, "members/ch.beekeeper.sdk.ui.customviews.AttachmentView", false, AttachmentView::class.java), MembersInjector<AttachmentView<*>> {
    private lateinit var analytics: Binding<Analytics>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // A null result returns early and leaves analytics uninitialized, so later reads of it
        // throw UninitializedPropertyAccessException.
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", AttachmentView::class.java, javaClass.classLoader) ?: return) as Binding<Analytics>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>?, injectMembersBindings: MutableSet<Binding<*>>?) {
        injectMembersBindings!!.add(analytics)
    }

    override fun injectMembers(obj: AttachmentView<*>?) {
        obj!!.analytics = analytics.get()
    }
}
