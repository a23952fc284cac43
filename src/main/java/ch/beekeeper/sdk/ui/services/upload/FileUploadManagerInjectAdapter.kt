/*
 * Fills FileUploadManager's client field from the BeekeeperClient binding found through the
 * linker. attach must run before injectMembers, because injectMembers unwraps the stored binding
 * with !!, and getDependencies reports that binding so the graph links it first.
 */
package ch.beekeeper.sdk.ui.services.upload

import ch.beekeeper.sdk.core.client.v2.BeekeeperClient

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

class `FileUploadManager$$InjectAdapter` : Binding<FileUploadManager>(null, "members/ch.beekeeper.sdk.ui.services.upload.FileUploadManager", false, FileUploadManager::class.java), MembersInjector<FileUploadManager> {
    private var client: Binding<BeekeeperClient>? = null
    override fun attach(linker: Linker) {
        @Suppress("UNCHECKED_CAST")
        client = (linker.requestBinding("ch.beekeeper.sdk.core.client.v2.BeekeeperClient", FileUploadManager::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperClient>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>?>) {
        injectMembersBindings.add(client)
    }

    override fun injectMembers(`object`: FileUploadManager) {
        `object`.client = client!!.get()
    }
}
