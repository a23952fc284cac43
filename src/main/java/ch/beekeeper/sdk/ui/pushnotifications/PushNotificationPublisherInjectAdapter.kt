/*
 * Supplies PushNotificationPublisher instances to a Dagger binding graph. attach asks the Linker
 * for one binding per constructor argument, and getDependencies reports those same four bindings.
 * get builds a new publisher from their current values. attach must run before get, because the
 * lateinit fields are set only there.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/**
 * The first string is the key under which the publisher is provided, the second is its members
 * key, and false marks the binding as not singleton.
 */
class `PushNotificationPublisher$$InjectAdapter` : Binding<PushNotificationPublisher>("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationPublisher", "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationPublisher", false, PushNotificationPublisher::class.java), Provider<PushNotificationPublisher> {
    private lateinit var context: Binding<Context>
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var beekeeperColors: Binding<BeekeeperColors>
    private lateinit var iconRes: Binding<Int>

    override fun attach(linker: Linker) {
        // The Linker returning null for a request makes attach return early.
        context = (linker.requestBinding("android.content.Context", PushNotificationPublisher::class.java, javaClass.classLoader) ?: return) as Binding<Context>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", PushNotificationPublisher::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        beekeeperColors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", PushNotificationPublisher::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        // iconRes is requested by the plain java.lang.Integer key, so whatever Integer binding the
        // graph holds is used as the icon resource.
        iconRes = (linker.requestBinding("java.lang.Integer", PushNotificationPublisher::class.java, javaClass.classLoader) ?: return) as Binding<Int>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        getBindings.add(context)
        getBindings.add(credentials)
        getBindings.add(beekeeperColors)
        getBindings.add(iconRes)
    }

    /**
     * Each call constructs a new publisher, which has its own empty sender cache.
     */
    override fun get(): PushNotificationPublisher {
        return PushNotificationPublisher(context.get(), credentials.get(), beekeeperColors.get(), iconRes.get())
    }
}
