/*
 * Registers the module's two provider methods with Dagger's object graph. getBindings adds one
 * ProvidesBinding per key, and each binding calls the matching method on the module instance it
 * was built with. The keys are fully qualified type names, so a request for Context or for the
 * core application type is served by these adapters. INJECTS names the one members-injection key
 * the module declares.
 */
package ch.beekeeper.app

import android.content.Context
import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication
import dagger.internal.BindingsGroup
import dagger.internal.ModuleAdapter
import dagger.internal.ProvidesBinding

// Dagger looks this adapter up by its class name
class `BeekeeperAppModule$$ModuleAdapter` :
    ModuleAdapter<BeekeeperAppModule>(BeekeeperAppModule::class.java, INJECTS, STATIC_INJECTIONS, true, INCLUDES, false, true) {

    /**
     * Both bindings get the same module object, so both provider calls go to one instance.
     */
    override fun getBindings(map: BindingsGroup, module: BeekeeperAppModule) {
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.application.BeekeeperCoreApplication", ProvideAppProvidesAdapter(module))
        map.contributeProvidesBinding("android.content.Context", ProvideContextProvidesAdapter(module))
    }

    /**
     * The true argument marks the binding as a singleton; MODULE and the method name only label
     * it.
     */
    class ProvideAppProvidesAdapter(private val module: BeekeeperAppModule) :
        ProvidesBinding<BeekeeperCoreApplication>("ch.beekeeper.sdk.core.application.BeekeeperCoreApplication", true, MODULE, "provideApp") {

        /**
         * A library binding is not reported as unused when nothing in the graph requests it.
         */
        init {
            setLibrary(true)
        }

        override fun get(): BeekeeperCoreApplication = module.provideApp()
    }

    class ProvideContextProvidesAdapter(private val module: BeekeeperAppModule) :
        ProvidesBinding<Context>("android.content.Context", true, MODULE, "provideContext") {

        init {
            setLibrary(true)
        }

        override fun get(): Context = module.provideContext()
    }

    companion object {
        private const val MODULE = "ch.beekeeper.app.BeekeeperAppModule"
        private val INJECTS = arrayOf("members/ch.beekeeper.app.BeekeeperApplication")
        private val STATIC_INJECTIONS = arrayOf<Class<*>>()
        private val INCLUDES = arrayOf<Class<*>>()
    }
}
