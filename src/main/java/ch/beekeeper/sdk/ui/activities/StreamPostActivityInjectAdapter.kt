/*
 * Dagger binding that creates a StreamPostActivity and fills its drafts and
 * pushNotificationHandler fields, then hands off to the BaseActivity members binding for inherited
 * fields. attach must run first, because it fetches the three bindings from the linker.
 * getDependencies, get and injectMembers dereference those bindings with !!, so calling them
 * before a complete attach throws.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.core.database.DraftsDatabase
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

class `StreamPostActivity$$InjectAdapter` : Binding<StreamPostActivity>("ch.beekeeper.sdk.ui.activities.StreamPostActivity", "members/ch.beekeeper.sdk.ui.activities.StreamPostActivity", false, StreamPostActivity::class.java), Provider<StreamPostActivity>, MembersInjector<StreamPostActivity> {

    private var drafts: Binding<DraftsDatabase>? = null
    private var pushNotificationHandler: Binding<PushNotificationHandler>? = null
    private var supertype: Binding<BaseActivity>? = null

    override fun attach(linker: Linker) {
        // A null from the linker makes attach return early, leaving this binding and the later
        // ones null.
        drafts = (linker.requestBinding("ch.beekeeper.sdk.core.database.DraftsDatabase", StreamPostActivity::class.java, javaClass.classLoader) ?: return) as Binding<DraftsDatabase>
        pushNotificationHandler = (linker.requestBinding("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler", StreamPostActivity::class.java, javaClass.classLoader) ?: return) as Binding<PushNotificationHandler>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.activities.BaseActivity", StreamPostActivity::class.java, javaClass.classLoader, false, true) ?: return) as Binding<BaseActivity>
    }

    /**
     * All three are members-injection dependencies; none is added to getBindings.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(drafts!!)
        injectMembersBindings.add(pushNotificationHandler!!)
        injectMembersBindings.add(supertype!!)
    }

    override fun get(): StreamPostActivity {
        val result = StreamPostActivity()
        injectMembers(result)
        return result
    }

    /**
     * The activity's own fields are set before the supertype binding injects BaseActivity's
     * fields.
     */
    override fun injectMembers(activity: StreamPostActivity) {
        activity.drafts = drafts!!.get()
        activity.pushNotificationHandler = pushNotificationHandler!!.get()
        supertype!!.injectMembers(activity)
    }

}
