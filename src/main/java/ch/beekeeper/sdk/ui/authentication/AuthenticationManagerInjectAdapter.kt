/*
 * Fills the five injected fields of AuthenticationManager through a Dagger members-injection
 * binding. attach() asks the Linker for one binding per field type, looked up by class-name key.
 * getDependencies() reports those bindings to the graph, and injectMembers() copies their current
 * instances into the manager. attach() must have run before injectMembers(), or the lateinit
 * fields here are unset.
 */
package ch.beekeeper.sdk.ui.authentication

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * The null provide key with a "members/" key makes this binding inject fields only; it never
 * constructs an AuthenticationManager.
 */
class `AuthenticationManager$$InjectAdapter` : Binding<AuthenticationManager>(
    null,
    "members/ch.beekeeper.sdk.ui.authentication.AuthenticationManager",
    false,
    AuthenticationManager::class.java
), MembersInjector<AuthenticationManager> {
    /**
     * Each field holds the graph binding for the matching injected field of the manager.
     */
    private lateinit var client: Binding<BeekeeperClient>
    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var analytics: Binding<Analytics>
    private lateinit var pinLockManager: Binding<PinLockManager>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // A null result ends attach at once, and the bindings after it are not requested on that
        // call.
        client = (linker.requestBinding(
            "ch.beekeeper.sdk.core.client.v2.BeekeeperClient",
            AuthenticationManager::class.java, javaClass.classLoader
        ) ?: return) as Binding<BeekeeperClient>
        preferences = (linker.requestBinding(
            "ch.beekeeper.sdk.core.preferences.UserPreferences",
            AuthenticationManager::class.java, javaClass.classLoader
        ) ?: return) as Binding<UserPreferences>
        credentials = (linker.requestBinding(
            "ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
            AuthenticationManager::class.java, javaClass.classLoader
        ) ?: return) as Binding<BeekeeperCredentials>
        analytics = (linker.requestBinding(
            "ch.beekeeper.sdk.core.analytics.Analytics",
            AuthenticationManager::class.java, javaClass.classLoader
        ) ?: return) as Binding<Analytics>
        pinLockManager = (linker.requestBinding(
            "ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager",
            AuthenticationManager::class.java, javaClass.classLoader
        ) ?: return) as Binding<PinLockManager>
    }

    /**
     * All five go into injectMembersBindings and none into getBindings, since only field injection
     * is done.
     */
    override fun getDependencies(
        getBindings: MutableSet<Binding<*>>,
        injectMembersBindings: MutableSet<Binding<*>>
    ) {
        injectMembersBindings.add(client)
        injectMembersBindings.add(preferences)
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(analytics)
        injectMembersBindings.add(pinLockManager)
    }

    /**
     * Calls get() on every binding each time a manager is injected.
     */
    override fun injectMembers(manager: AuthenticationManager) {
        manager.client = client.get()
        manager.preferences = preferences.get()
        manager.credentials = credentials.get()
        manager.analytics = analytics.get()
        manager.pinLockManager = pinLockManager.get()
    }
}
