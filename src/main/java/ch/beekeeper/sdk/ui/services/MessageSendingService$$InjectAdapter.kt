/*
 * Dagger binding that builds and field-injects MessageSendingService. attach looks up three
 * bindings from the Linker; getDependencies reports them; get and injectMembers use them to fill
 * the service. Calls need attach to have run first, because every other method reads the fields it
 * assigns.
 */
package ch.beekeeper.sdk.ui.services

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

@Suppress("UNCHECKED_CAST")
class `MessageSendingService$$InjectAdapter` : Binding<MessageSendingService>(
                                                                 "ch.beekeeper.sdk.ui.services.MessageSendingService",
                                                                 "members/ch.beekeeper.sdk.ui.services.MessageSendingService",
                                                                 false,
                                                                 MessageSendingService::class.java), Provider<MessageSendingService>, MembersInjector<MessageSendingService> {
    private lateinit var credentials : Binding<BeekeeperCredentials>
    private lateinit var client : Binding<BeekeeperClient>
    private lateinit var supertype : Binding<BackgroundRealmService<*>>
    /**
     * Each lookup is keyed by a fully qualified type name. If a lookup yields null, attach returns
     * at once and the fields after it stay unassigned.
     */
    override fun attach(linker: Linker) {
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
                MessageSendingService::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        client = (linker.requestBinding("ch.beekeeper.sdk.core.client.v2.BeekeeperClient",
                MessageSendingService::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperClient>
        // The "members/" key names the members binding of the superclass, so injectMembers can
        // fill fields declared by BackgroundRealmService.
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.services.BackgroundRealmService",
                MessageSendingService::class.java, javaClass.classLoader, false, true) ?: return) as Binding<BackgroundRealmService<*>>
    }
    override fun getDependencies(injectedBindings: MutableSet<Binding<*>>, dependencies: MutableSet<Binding<*>>) {
        dependencies.add(credentials)
        dependencies.add(client)
        dependencies.add(supertype)
    }
    /**
     * Uses the no-argument constructor, then fills the fields before returning, so callers never
     * see an uninjected instance.
     */
    override fun get(): MessageSendingService {
        val messageSendingService = MessageSendingService()
        injectMembers(messageSendingService)
        return messageSendingService
    }
    override fun injectMembers(service: MessageSendingService) {
        service.credentials = credentials.get()
        service.client = client.get()
        // The subclass's own fields are set first, then the superclass binding injects the
        // inherited fields.
        supertype.injectMembers(service)
    }
}
