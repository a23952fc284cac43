/*
 * Fills the appPreferences field of an existing RealmFactory for a Dagger object graph. With a
 * null provide key and no Provider, it never constructs a RealmFactory itself. attach resolves the
 * AppPreferences binding, getDependencies lists it as a members dependency, and injectMembers
 * assigns its value.
 */
package ch.beekeeper.sdk.core.database

import ch.beekeeper.sdk.core.preferences.AppPreferences

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `RealmFactory$$InjectAdapter` : Binding<RealmFactory>(null, "members/ch.beekeeper.sdk.core.database.RealmFactory", false, RealmFactory::class.java), MembersInjector<RealmFactory> {
    private lateinit var appPreferences: Binding<AppPreferences>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        appPreferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.AppPreferences", RealmFactory::class.java, javaClass.classLoader) ?: return) as Binding<AppPreferences>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(appPreferences)
    }

    override fun injectMembers(`object`: RealmFactory) {
        `object`.appPreferences = appPreferences.get()
    }
}
