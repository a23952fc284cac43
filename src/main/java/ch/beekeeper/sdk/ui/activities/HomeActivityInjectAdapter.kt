/*
 * Dagger 1-style binding for HomeActivity, keyed by its class name and by a "members/" key. attach
 * resolves bindings for PushNotificationHandler and for BaseActivity's members, and
 * getDependencies reports both as member-injection dependencies. get builds an instance and
 * injects it.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

class `HomeActivity$$InjectAdapter` : Binding<HomeActivity>(
    "ch.beekeeper.sdk.ui.activities.HomeActivity",
    "members/ch.beekeeper.sdk.ui.activities.HomeActivity",
    false,
    HomeActivity::class.java), Provider<HomeActivity>, MembersInjector<HomeActivity> {
    private lateinit var pushNotificationHandler: Binding<PushNotificationHandler>
    private lateinit var supertype: Binding<BaseActivity>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // A null from the linker makes attach return at once, leaving this and any later lateinit
        // binding unassigned.
        pushNotificationHandler = (linker.requestBinding("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler",
                HomeActivity::class.java, javaClass.classLoader) ?: return) as Binding<PushNotificationHandler>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.activities.BaseActivity",
                HomeActivity::class.java, javaClass.classLoader, false, true) ?: return) as Binding<BaseActivity>
    }

    override fun getDependencies(bindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(pushNotificationHandler)
        injectMembersBindings.add(supertype)
    }

    override fun get(): HomeActivity {
        val result = HomeActivity()
        injectMembers(result)
        return result
    }

    /**
     * The handler field is set first, then BaseActivity's own members are injected through the
     * supertype binding.
     */
    override fun injectMembers(instance: HomeActivity) {
        instance.pushNotificationHandler = pushNotificationHandler.get()
        supertype.injectMembers(instance)
    }

}
