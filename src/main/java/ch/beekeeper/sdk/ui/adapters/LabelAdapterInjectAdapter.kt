/*
 * Dagger members injector for LabelAdapter. attach asks the linker for the Analytics,
 * BeekeeperColors and FlowLayoutAdapter members bindings, and getDependencies reports them.
 * injectMembers then copies the resolved instances into the adapter's fields and delegates to the
 * supertype injector. attach must run before the other two methods, since they read its lateinit
 * fields.
 */
package ch.beekeeper.sdk.ui.adapters

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/** Dagger members injector for [LabelAdapter]. */
@Suppress("ClassName", "UNCHECKED_CAST")
class `LabelAdapter$$InjectAdapter` :
    Binding<LabelAdapter>(null, "members/ch.beekeeper.sdk.ui.adapters.LabelAdapter", false, LabelAdapter::class.java),
    MembersInjector<LabelAdapter> {

    private lateinit var analytics: Binding<Analytics>
    private lateinit var colors: Binding<BeekeeperColors>
    private lateinit var supertype: Binding<FlowLayoutAdapter>

    override fun attach(linker: Linker) {
        // If the linker returns null for any binding, attach returns early and every field after
        // it stays uninitialized.
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", LabelAdapter::class.java, javaClass.classLoader) ?: return) as Binding<Analytics>
        colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", LabelAdapter::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.FlowLayoutAdapter", LabelAdapter::class.java, javaClass.classLoader, false, true) ?: return) as Binding<FlowLayoutAdapter>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(analytics)
        injectMembersBindings.add(colors)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(adapter: LabelAdapter) {
        adapter.analytics = analytics.get()
        adapter.colors = colors.get()
        supertype.injectMembers(adapter)
    }
}
