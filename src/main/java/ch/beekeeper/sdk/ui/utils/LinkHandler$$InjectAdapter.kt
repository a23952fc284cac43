/*
 * Dagger members-injection adapter that fills LinkHandler.credentials. attach looks up the
 * BeekeeperCredentials binding through the Linker, getDependencies reports it as a
 * members-injection dependency, and injectMembers copies its current value into the handler.
 * attach must run before the other two methods, because they read the lateinit credentials field.
 */
package ch.beekeeper.sdk.ui.utils

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger looks this adapter up by its class name, so the name must stay as it is.
class `LinkHandler$$InjectAdapter` : Binding<LinkHandler>(null, "members/ch.beekeeper.sdk.ui.utils.LinkHandler", false, LinkHandler::class.java), MembersInjector<LinkHandler> {
    private lateinit var credentials: Binding<BeekeeperCredentials>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // If the linker returns no binding, attach returns early and credentials stays unset.
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", LinkHandler::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(credentials)
    }

    override fun injectMembers(member: LinkHandler) {
        member.credentials = credentials.get()
    }
}
