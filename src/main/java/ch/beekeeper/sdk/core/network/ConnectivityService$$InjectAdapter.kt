/*
 * Dagger binding that creates ConnectivityService instances. attach asks the linker for the
 * Context binding, getDependencies reports that binding, and get builds the service from it.
 * attach must succeed before getDependencies or get runs, because reading the lateinit context
 * field earlier throws.
 */
package ch.beekeeper.sdk.core.network

import android.content.Context

import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/** GENERATED */

class `ConnectivityService$$InjectAdapter` : Binding<ConnectivityService>("ch.beekeeper.sdk.core.network.ConnectivityService",
        "members/ch.beekeeper.sdk.core.network.ConnectivityService", true, ConnectivityService::class.java), Provider< ConnectivityService > {

    private lateinit var context: Binding<Context>

    override fun attach(linker: Linker) {
        // When requestBinding returns null, attach returns early and context stays unassigned.
        context = (linker.requestBinding("android.content.Context", ConnectivityService::class.java,
                javaClass.classLoader) ?: return) as Binding<Context>
    }

    override fun getDependencies(set: MutableSet<Binding<*>>, set1: MutableSet<Binding<*>>) {
        set.add(context)
    }

    override fun get(): ConnectivityService {
        return ConnectivityService(context.get())
    }

}
