/*
 * Lets a Dagger object graph build DraftsDatabase through its constructor. attach must run first
 * to look up the RealmFactory and RealmTransactionHandler bindings by key. getDependencies reports
 * both bindings to the linker, and each get call passes their values to a new DraftsDatabase.
 */
package ch.beekeeper.sdk.core.database

import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

class `DraftsDatabase$$InjectAdapter` : Binding<DraftsDatabase>("ch.beekeeper.sdk.core.database.DraftsDatabase", "members/ch.beekeeper.sdk.core.database.DraftsDatabase", false, DraftsDatabase::class.java), Provider<DraftsDatabase> {

    private lateinit var realmFactory: Binding<RealmFactory>
    private lateinit var realmTransactionHandler: Binding<RealmTransactionHandler>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns null, attach returns here and leaves both fields unset.
        realmFactory = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", DraftsDatabase::class.java, javaClass.classLoader) ?: return) as Binding<RealmFactory>
        realmTransactionHandler = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmTransactionHandler", DraftsDatabase::class.java, javaClass.classLoader) ?: return) as Binding<RealmTransactionHandler>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        getBindings.add(realmFactory)
        getBindings.add(realmTransactionHandler)
    }

    override fun get(): DraftsDatabase {
        return DraftsDatabase(realmFactory.get(), realmTransactionHandler.get())
    }
}
