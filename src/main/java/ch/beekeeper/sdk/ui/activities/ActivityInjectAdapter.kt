/*
 * Member injector for Activity. attach asks the linker for bindings to BeekeeperColors, Analytics
 * and the AppCompatActivity members binding. getDependencies reports those three bindings, and
 * injectMembers copies the resolved values into the activity. attach must succeed before the other
 * methods run, because they read the lateinit fields set there. A null binding makes attach return
 * early and leaves the later fields unset.
 */
package ch.beekeeper.sdk.ui.activities

import androidx.appcompat.app.AppCompatActivity

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `Activity$$InjectAdapter` : Binding<Activity>(null, "members/ch.beekeeper.sdk.ui.activities.Activity", false, Activity::class.java), MembersInjector<Activity> {
    override fun attach(linker: Linker) {
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", Activity::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", Activity::class.java, javaClass.classLoader) ?: return) as Binding<Analytics>
        supertype = (linker.requestBinding("members/androidx.appcompat.app.AppCompatActivity", Activity::class.java, javaClass.classLoader, false, true) ?: return) as Binding<AppCompatActivity>
    }

    /**
     * All three bindings are reported as members-injection dependencies, and none as get
     * dependencies.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(colors)
        injectMembersBindings.add(analytics)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(activity: Activity) {
        activity.colors = colors.get()
        activity.analytics = analytics.get()
        // The superclass's member injection runs after this class's own fields are set.
        supertype.injectMembers(activity)
    }

    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var analytics: Binding<Analytics>
    private lateinit var supertype: Binding<AppCompatActivity>
}
