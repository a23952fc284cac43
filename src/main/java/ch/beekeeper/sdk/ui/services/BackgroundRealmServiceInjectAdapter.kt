/*
 * Dagger 1 members binding for BackgroundRealmService. attach looks up the RealmFactory and
 * ConnectivityService bindings by key, getDependencies reports them, and injectMembers copies
 * their values into the service. attach must run first, because both other methods read its
 * lateinit fields.
 */
package ch.beekeeper.sdk.ui.services

import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.network.ConnectivityService
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

@Suppress("UNCHECKED_CAST")
class `BackgroundRealmService$$InjectAdapter` : Binding<BackgroundRealmService<*>>(
    null,
    "members/ch.beekeeper.sdk.ui.services.BackgroundRealmService",
    false,
    BackgroundRealmService::class.java
), MembersInjector<BackgroundRealmService<*>> {
    private lateinit var realmFactory: Binding<RealmFactory>
    private lateinit var network: Binding<ConnectivityService>

    override fun attach(linker: Linker) {
        // The key must be the bound type's fully qualified name for the unchecked cast to hold.
        realmFactory = linker.requestBinding(
            "ch.beekeeper.sdk.core.database.RealmFactory",
            BackgroundRealmService::class.java,
            javaClass.classLoader
        )
            .let { it as Binding<RealmFactory> }

        network = linker.requestBinding(
            "ch.beekeeper.sdk.core.network.ConnectivityService",
            BackgroundRealmService::class.java,
            javaClass.classLoader
        )
            .let { it as Binding<ConnectivityService> }
    }

    override fun getDependencies(bindings: MutableSet<Binding<*>>, injectedBindings: MutableSet<Binding<*>>) {
        // Both go into injectedBindings because they fill fields, not constructor parameters.
        injectedBindings.add(realmFactory)
        injectedBindings.add(network)
    }

    override fun injectMembers(target: BackgroundRealmService<*>) {
        target.realmFactory = realmFactory.get()
        target.network = network.get()
    }
}
