/*
 * Dagger binding that provides ErrorHandler instances. attach() looks up the ConnectivityService
 * binding and stores it. getDependencies() reports that binding, and get() builds a new
 * ErrorHandler from its current value.
 */
package ch.beekeeper.sdk.ui.utils

import ch.beekeeper.sdk.core.network.ConnectivityService
import dagger.internal.Binding
import dagger.internal.Linker
import javax.inject.Provider

class `ErrorHandler$$InjectAdapter` : Binding<ErrorHandler>(
    "ch.beekeeper.sdk.ui.utils.ErrorHandler",
    "members/ch.beekeeper.sdk.ui.utils.ErrorHandler",
    true,
    ErrorHandler::class.java
), Provider<ErrorHandler>{
    /**
     * Set only in attach(), so attach must run before getDependencies() or get().
     */
    private lateinit var network: Binding<ConnectivityService>

    override fun attach(linker: Linker) {
        network = (linker.requestBinding(
            "ch.beekeeper.sdk.core.network.ConnectivityService",
            ErrorHandler::class.java,
            javaClass.classLoader
        ) ?: return) as Binding<ConnectivityService>
    }

    override fun getDependencies(set: MutableSet<Binding<*>>, set1: MutableSet<Binding<*>>) {
        // Only the first set receives the dependency; nothing is added to the second.
        set.add(network)
    }

    override fun get(): ErrorHandler {
        return ErrorHandler(network.get())
    }

}
