/*
 * Dagger 1 binding that lets the object graph create and field-inject BeekeeperApplication. The
 * linker first calls attach, which resolves one binding per injected field plus a members-only
 * binding for the superclass. getDependencies then reports all of them as members-injection
 * dependencies. injectMembers copies each binding's value into the matching field and delegates to
 * the superclass binding; get builds a new instance with the no-arg constructor before doing the
 * same.
 */
package ch.beekeeper.app

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver
import ch.beekeeper.sdk.ui.dagger.BeekeeperUiApplication

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/**
 * Dagger 1 adapter for injecting fields in [BeekeeperApplication].
 */
class `BeekeeperApplication$$InjectAdapter` : Binding<BeekeeperApplication>(
    "ch.beekeeper.app.BeekeeperApplication",
    "members/ch.beekeeper.app.BeekeeperApplication",
    false,
    BeekeeperApplication::class.java
), Provider<BeekeeperApplication>, MembersInjector<BeekeeperApplication> {

    private lateinit var config: Binding<BeekeeperConfig>
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var analytics: Binding<Analytics>
    private lateinit var appLifecycleObserver: Binding<AppLifecycleObserver>
    /**
     * Members-only binding for BeekeeperUiApplication, so inherited injected fields are filled as
     * well.
     */
    private lateinit var supertype: Binding<BeekeeperUiApplication>

    /**
     * Requests bindings in a fixed order; if the linker returns null for a key, attach stops there
     * and the remaining fields stay unset, so getDependencies or injectMembers would then throw
     * UninitializedPropertyAccessException.
     */
    override fun attach(linker: Linker) {
        config = (linker.requestBinding(
            "ch.beekeeper.sdk.core.config.BeekeeperConfig",
            BeekeeperApplication::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<BeekeeperConfig>
        credentials = (linker.requestBinding(
            "ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
            BeekeeperApplication::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<BeekeeperCredentials>
        preferences = (linker.requestBinding(
            "ch.beekeeper.sdk.core.preferences.UserPreferences",
            BeekeeperApplication::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<UserPreferences>
        analytics = (linker.requestBinding(
            "ch.beekeeper.sdk.core.analytics.Analytics",
            BeekeeperApplication::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<Analytics>
        appLifecycleObserver = (linker.requestBinding(
            "ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver",
            BeekeeperApplication::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<AppLifecycleObserver>
        // The members/ key asks for field injection of the supertype rather than for a provided
        // instance.
        supertype = (linker.requestBinding(
            "members/ch.beekeeper.sdk.ui.dagger.BeekeeperUiApplication",
            BeekeeperApplication::class.java,
            javaClass.classLoader,
            false,
            true
        ) ?: return) as Binding<BeekeeperUiApplication>
    }

    /**
     * Nothing is added to bindings because get uses the no-arg constructor; every dependency,
     * including the supertype, is a members-injection one.
     */
    override fun getDependencies(
        bindings: MutableSet<Binding<*>>,
        injectMembersBindings: MutableSet<Binding<*>>
    ) {
        injectMembersBindings.add(config)
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(preferences)
        injectMembersBindings.add(analytics)
        injectMembersBindings.add(appLifecycleObserver)
        injectMembersBindings.add(supertype)
    }

    override fun get(): BeekeeperApplication {
        return BeekeeperApplication().also { application ->
            injectMembers(application)
        }
    }

    /**
     * This class's own fields are assigned first, then the supertype binding fills the inherited
     * ones.
     */
    override fun injectMembers(member: BeekeeperApplication) {
        member.config = config.get()
        member.credentials = credentials.get()
        member.preferences = preferences.get()
        member.analytics = analytics.get()
        member.appLifecycleObserver = appLifecycleObserver.get()
        supertype.injectMembers(member)
    }
}
