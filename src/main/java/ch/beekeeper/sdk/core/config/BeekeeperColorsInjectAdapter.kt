/*
 * Lets Dagger build the BeekeeperColors singleton. attach asks the linker for the UserPreferences
 * binding, getDependencies reports it, and get() builds BeekeeperColors from that binding's value.
 */
package ch.beekeeper.sdk.core.config

import ch.beekeeper.sdk.core.preferences.UserPreferences
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

// Dagger looks this adapter up by its class name
class `BeekeeperColors$$InjectAdapter` :
    Binding<BeekeeperColors?>("ch.beekeeper.sdk.core.config.BeekeeperColors", "members/ch.beekeeper.sdk.core.config.BeekeeperColors", true, BeekeeperColors::class.java), Provider<BeekeeperColors?> {
    private var preferences: Binding<UserPreferences>? = null

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null, the field stays null and get() would fail on !!, so get()
        // relies on linking having succeeded.
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", BeekeeperColors::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>?>, injectMembersBindings: MutableSet<Binding<*>?>) {
        getBindings.add(preferences)
    }

    override fun get(): BeekeeperColors {
        return BeekeeperColors(preferences!!.get())
    }
}
