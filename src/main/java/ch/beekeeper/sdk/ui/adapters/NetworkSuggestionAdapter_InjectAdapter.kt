/*
 * Provides members injection for NetworkSuggestionAdapter. attach resolves the BeekeeperClient
 * binding, getDependencies reports it, and injectMembers assigns client. No inherited members are
 * injected here. attach must run first, because the binding field starts null and injectMembers
 * dereferences it.
 */
package ch.beekeeper.sdk.ui.adapters

import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * [Binding] as the adapter to inject instances for [NetworkSuggestionAdapter].
 */
internal class `NetworkSuggestionAdapter$$InjectAdapter`()
    : Binding<NetworkSuggestionAdapter<*>>(null,
        "members/ch.beekeeper.sdk.ui.adapters.NetworkSuggestionAdapter",
        false,
        NetworkSuggestionAdapter::class.java),
        MembersInjector<NetworkSuggestionAdapter<*>> {
    private var client: Binding<BeekeeperClient>? = null

    override fun attach(linker: Linker?) {
        // A missing binding leaves client null and ends attach early.
        client = (linker!!.requestBinding("ch.beekeeper.sdk.core.client.v2.BeekeeperClient", NetworkSuggestionAdapter::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperClient>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>?>?, injectMembersBindings: MutableSet<Binding<*>?>?) {
        injectMembersBindings!!.add(client)
    }

    override fun injectMembers(adapter: NetworkSuggestionAdapter<*>?) {
        adapter!!.client = client!!.get()
    }
}
