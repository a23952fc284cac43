/*
 * Dagger binding that fills the five @Inject fields of AuthenticatorActivity. attach asks the
 * linker for one binding per field by its type key, getDependencies reports them all as
 * members-injection dependencies, and injectMembers copies each binding's current value into an
 * activity. attach must succeed before the other methods run, because every binding field is
 * lateinit and unset until then.
 */
package ch.beekeeper.sdk.ui.authentication

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.preferences.UserPreferences

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/**
 * Dagger looks this adapter up by its class name.
 */
class `AuthenticatorActivity$$InjectAdapter` : Binding<AuthenticatorActivity>(
        "ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity",
        "members/ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity",
        false,
        AuthenticatorActivity::class.java
), Provider<AuthenticatorActivity>, MembersInjector<AuthenticatorActivity> {

    /**
     * Set only by attach; reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var beekeeperConfig: Binding<BeekeeperConfig>
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var analytics: Binding<Analytics>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // When the linker returns null for a key, attach returns at once, leaving this field and
        // every later one unset.
        beekeeperConfig = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", AuthenticatorActivity::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperConfig>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", AuthenticatorActivity::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", AuthenticatorActivity::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", AuthenticatorActivity::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", AuthenticatorActivity::class.java, javaClass.classLoader) ?: return) as Binding<Analytics>
    }

    /**
     * Only the members-injection set is filled, as the activity itself is built with its
     * no-argument constructor and needs no constructor bindings.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(beekeeperConfig)
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(preferences)
        injectMembersBindings.add(colors)
        injectMembersBindings.add(analytics)
    }

    /**
     * Creates the activity directly and then runs the same field injection as injectMembers.
     */
    override fun get(): AuthenticatorActivity {
        val result = AuthenticatorActivity()
        injectMembers(result)
        return result
    }

    /**
     * Each value is fetched from its binding at call time, in the order the fields are declared.
     */
    override fun injectMembers(activity: AuthenticatorActivity) {
        activity.beekeeperConfig = beekeeperConfig.get()
        activity.credentials = credentials.get()
        activity.preferences = preferences.get()
        activity.colors = colors.get()
        activity.analytics = analytics.get()
    }
}
