/*
 * Dagger binding that constructs BeekeeperClient with its no-argument constructor and sets its
 * context and configuration fields from linked bindings. attach must run before get or
 * injectMembers, because those read the bindings it stores.
 */
package ch.beekeeper.sdk.core.client.v2

import android.content.Context
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

// Dagger looks this adapter up by its class name.
internal class `BeekeeperClient$$InjectAdapter` : Binding<BeekeeperClient>("ch.beekeeper.sdk.core.client.v2.BeekeeperClient", "members/ch.beekeeper.sdk.core.client.v2.BeekeeperClient", false, BeekeeperClient::class.java), Provider<BeekeeperClient>, MembersInjector<BeekeeperClient> {
    private lateinit var configuration: Binding<BeekeeperConfig>
    private lateinit var context: Binding<Context>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker has no binding yet, attach returns early; a missing context binding leaves
        // configuration unlinked as well.
        context = (linker.requestBinding("android.content.Context", BeekeeperClient::class.java, javaClass.classLoader) ?: return) as Binding<Context>
        configuration = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", BeekeeperClient::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperConfig>
    }

    /**
     * Both dependencies go into the members-injection set, since the constructor takes none.
     */
    override fun getDependencies(set: MutableSet<Binding<*>>, set1: MutableSet<Binding<*>>) {
        set1.add(context)
        set1.add(configuration)
    }

    /**
     * Injection always follows construction, so a returned client is ready for service access.
     */
    override fun get(): BeekeeperClient {
        val result = BeekeeperClient()
        injectMembers(result)
        return result
    }

    override fun injectMembers(beekeeperClient: BeekeeperClient) {
        beekeeperClient.context = context.get()
        beekeeperClient.configuration = configuration.get()
    }
}
