/*
 * Dagger binding for NotificationsFragment that both constructs instances and fills their injected
 * fields. attach must run first: it looks up the PushNotificationHandler binding and the members
 * binding of BaseListFragment. get creates a fragment and passes it to injectMembers. That method
 * sets this class's own field and then delegates to the supertype binding, so the base class
 * fields are injected too.
 */
package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

// Dagger locates this adapter by its class name
@Suppress("UNCHECKED_CAST")
class `NotificationsFragment$$InjectAdapter` : Binding<NotificationsFragment>(
    "ch.beekeeper.sdk.ui.fragments.NotificationsFragment",
    "members/ch.beekeeper.sdk.ui.fragments.NotificationsFragment",
    false,
    NotificationsFragment::class.java
), Provider<NotificationsFragment>, MembersInjector<NotificationsFragment> {

    private lateinit var pushNotificationHandler: Binding<PushNotificationHandler>
    private lateinit var supertype: Binding<BaseListFragment<*>>

    override fun attach(linker: Linker) {
        // If the linker returns null, attach returns early and leaves this field and supertype
        // unassigned.
        pushNotificationHandler = (linker.requestBinding(
            "ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler",
            NotificationsFragment::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<PushNotificationHandler>
        // This is a members-only request, so the base class's field injection is reused rather
        // than a new instance being built.
        supertype = (linker.requestBinding(
            "members/ch.beekeeper.sdk.ui.fragments.BaseListFragment",
            NotificationsFragment::class.java,
            javaClass.classLoader,
            false,
            true
        ) ?: return) as Binding<BaseListFragment<*>>
    }

    override fun getDependencies(
        getBindings: MutableSet<Binding<*>>,
        injectMembersBindings: MutableSet<Binding<*>>
    ) {
        // Both bindings are needed only for member injection, so getBindings stays empty.
        injectMembersBindings.add(pushNotificationHandler)
        injectMembersBindings.add(supertype)
    }

    override fun get(): NotificationsFragment {
        val result = NotificationsFragment()
        injectMembers(result)
        return result
    }

    override fun injectMembers(obj: NotificationsFragment) {
        obj.pushNotificationHandler = pushNotificationHandler.get()
        // The subclass field is set first, then the inherited fields.
        supertype.injectMembers(obj)
    }
}
