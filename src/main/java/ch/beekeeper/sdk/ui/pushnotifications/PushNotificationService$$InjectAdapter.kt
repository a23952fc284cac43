package ch.beekeeper.sdk.ui.pushnotifications

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.preferences.UserPreferences

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * Members injector for [PushNotificationService]; the service is created by the system, so only its
 * fields are injected.
 */
@Suppress("UNCHECKED_CAST")
class `PushNotificationService$$InjectAdapter` : Binding<PushNotificationService>(null,
        "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationService", false,
        PushNotificationService::class.java), MembersInjector<PushNotificationService> {

    private lateinit var client: Binding<BeekeeperClient>
    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var credentials: Binding<BeekeeperCredentials>

    override fun attach(linker: Linker) {
        client = (linker.requestBinding("ch.beekeeper.sdk.core.client.v2.BeekeeperClient",
                PushNotificationService::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperClient>
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences",
                PushNotificationService::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
                PushNotificationService::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(client)
        injectMembersBindings.add(preferences)
        injectMembersBindings.add(credentials)
    }

    override fun injectMembers(`object`: PushNotificationService) {
        `object`.client = client.get()
        `object`.preferences = preferences.get()
        `object`.credentials = credentials.get()
    }
}
