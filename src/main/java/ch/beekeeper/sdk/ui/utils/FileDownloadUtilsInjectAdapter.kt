/*
 * Dagger members injector for FileDownloadUtils: attach looks up the RealmFactory and
 * BeekeeperCredentials bindings by key, getDependencies reports them to the graph, and
 * injectMembers copies their instances into the object's lateinit fields. attach must run before
 * the other two, because the binding fields here are lateinit.
 */
package ch.beekeeper.sdk.ui.utils

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.database.RealmFactory

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger resolves this adapter by its class name, so the name must stay as is
class `FileDownloadUtils$$InjectAdapter` : Binding<FileDownloadUtils>(null,
        "members/ch.beekeeper.sdk.ui.utils.FileDownloadUtils", false, FileDownloadUtils::class.java), MembersInjector<FileDownloadUtils> {

    private lateinit var realmFactory: Binding<RealmFactory>
    private lateinit var credentials: Binding<BeekeeperCredentials>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If a binding request returns null, attach returns at once, leaving that field and any
        // later one unset.
        realmFactory = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", FileDownloadUtils::class.java, javaClass.classLoader) ?: return) as Binding<RealmFactory>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", FileDownloadUtils::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
    }

    override fun getDependencies(injectionBindings: MutableSet<Binding<*>>, dependencies: MutableSet<Binding<*>>) {
        dependencies.run {
            add(realmFactory)
            add(credentials)
        }
    }

    /**
     * Each get() resolves the instance from its binding at the moment of injection.
     */
    override fun injectMembers(utils: FileDownloadUtils) {
        utils.realmFactory = realmFactory.get()
        utils.credentials = credentials.get()
    }
}
