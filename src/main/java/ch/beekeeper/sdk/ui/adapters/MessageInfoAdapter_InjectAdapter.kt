/*
 * Provides members injection for MessageInfoAdapter. attach resolves a BeekeeperColors binding and
 * the ListDataAdapter members binding, and getDependencies reports both as members-injection
 * dependencies. injectMembers then sets colors and hands the instance to the supertype binding for
 * the inherited members. attach must run before injectMembers, since both fields start null.
 */
package ch.beekeeper.sdk.ui.adapters

import ch.beekeeper.sdk.core.config.BeekeeperColors
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * [Binding] as the adapter to inject instances for [MessageInfoAdapter].
 */
internal class `MessageInfoAdapter$$InjectAdapter`()
    : Binding<MessageInfoAdapter>(null,
        "members/ch.beekeeper.sdk.ui.adapters.MessageInfoAdapter",
        false,
        MessageInfoAdapter::class.java),
        MembersInjector<MessageInfoAdapter> {
    private var colors: Binding<BeekeeperColors>? = null
    private var supertype: Binding<ListDataAdapter<*>>? = null

    override fun attach(linker: Linker?) {
        // If the linker returns no binding, the method returns at once, leaving this field and the
        // next one null.
        colors = (linker!!.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", MessageInfoAdapter::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.ListDataAdapter", MessageInfoAdapter::class.java, javaClass.classLoader, false, true) ?: return) as Binding<ListDataAdapter<*>>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>?>?, injectMembersBindings: MutableSet<Binding<*>?>?) {
        injectMembersBindings!!.add(colors)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(adapter: MessageInfoAdapter?) {
        adapter!!.colors = colors!!.get()
        supertype!!.injectMembers(adapter)
    }
}
