/*
 * Dagger members-injection binding that fills BaseRealTimeService.preferences. attach asks the
 * linker for the UserPreferences binding by its key, getDependencies reports it as a members
 * dependency, and injectMembers assigns its value. attach must run before injectMembers. If the
 * linker returns null, preferences stays null and injectMembers throws on !!.
 */
package ch.beekeeper.sdk.core.services.realtime

import ch.beekeeper.sdk.core.preferences.UserPreferences
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger looks this adapter up by its class name
class `BaseRealTimeService$$InjectAdapter` :
    Binding<BaseRealTimeService>(null,
        "members/ch.beekeeper.sdk.core.services.realtime.BaseRealTimeService",
        false,
        BaseRealTimeService::class.java), MembersInjector<BaseRealTimeService> {

    private var preferences: Binding<UserPreferences>? = null

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // Dagger keys bindings by the fully qualified type name, so this string must match the
        // UserPreferences class.
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences",
            BaseRealTimeService::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>?>, injectMembersBindings: MutableSet<Binding<*>?>) {
        injectMembersBindings.add(preferences)
    }

    override fun injectMembers(realTimeService: BaseRealTimeService){
        realTimeService.preferences = preferences!!.get()
    }
}
