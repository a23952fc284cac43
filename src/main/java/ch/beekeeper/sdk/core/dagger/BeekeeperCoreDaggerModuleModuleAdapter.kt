/*
 * Registers each provider of BeekeeperCoreDaggerModule with Dagger under its fully qualified type
 * key. getBindings creates one ProvidesBinding per @Provides method; each holds the module
 * instance and forwards get() to the matching method. The boolean in each binding's constructor
 * mirrors whether that method is @Singleton. The superclass arguments repeat the @Module settings:
 * the injects list, no static injections, no overrides, no includes, not complete, and library.
 */
package ch.beekeeper.sdk.core.dagger

import android.content.Context
import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.network.AuthenticationErrorManager
import ch.beekeeper.sdk.core.preferences.AppPreferences
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver
import dagger.internal.Binding
import dagger.internal.BindingsGroup
import dagger.internal.Linker
import dagger.internal.ModuleAdapter
import dagger.internal.ProvidesBinding
import javax.inject.Provider

// Dagger looks this adapter up by its class name
class `BeekeeperCoreDaggerModule$$ModuleAdapter` :
    ModuleAdapter<BeekeeperCoreDaggerModule>(BeekeeperCoreDaggerModule::class.java, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true) {
    /**
     * Keys must equal the strings that other bindings request, such as the UserPreferences key
     * asked for by the BeekeeperColors adapter; a mismatch would leave that dependency unresolved.
     */
    override fun getBindings(
        map: BindingsGroup,
        module: BeekeeperCoreDaggerModule
    ) {
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.application.BeekeeperCoreApplication", ProvideAppProvidesAdapter(module))
        map.contributeProvidesBinding("android.content.Context", ProvideContextProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", ProvideUserPreferencesProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.preferences.AppPreferences", ProvidesAppPreferencesProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", ProvideBeekeeperCredentialsProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.database.RealmFactory", ProvideRealmFactoryProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.analytics.Analytics", ProvideAnalyticsProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.network.AuthenticationErrorManager", ProvideAuthenticationErrorManagerProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver", ProvideAppLifecycleObserverProvidesAdapter(module))
    }

    /**
     * Provides the application singleton by delegating to module.provideApp; it needs no other
     * binding, so it overrides neither attach nor getDependencies.
     */
    class ProvideAppProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<BeekeeperCoreApplication?>("ch.beekeeper.sdk.core.application.BeekeeperCoreApplication", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideApp"),
        Provider<BeekeeperCoreApplication?> {

        /**
         * Marks the binding as library so Dagger does not report it when nothing in the graph uses
         * it, matching library = true on the module.
         */
        init {
            setLibrary(true)
        }

        override fun get(): BeekeeperCoreApplication {
            return module.provideApp()
        }
    }

    /**
     * Exposes the Application as the Context binding; the true flag asks Dagger to keep one
     * instance per graph.
     */
    class ProvideContextProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<Context?>("android.content.Context", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideContext"), Provider<Context?> {

        init {
            setLibrary(true)
        }

        override fun get(): Context {
            return module.provideContext()
        }
    }

    /**
     * The singleton flag (true) asks Dagger to cache the UserPreferences that
     * module.provideUserPreferences returns, rather than call it on each request.
     */
    class ProvideUserPreferencesProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<UserPreferences?>("ch.beekeeper.sdk.core.preferences.UserPreferences", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideUserPreferences"),
        Provider<UserPreferences?> {

        init {
            setLibrary(true)
        }

        override fun get(): UserPreferences {
            return module.provideUserPreferences()
        }
    }

    /**
     * The last constructor argument names the module method exactly as declared, here
     * providesAppPreferences with its extra s.
     */
    class ProvidesAppPreferencesProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<AppPreferences?>("ch.beekeeper.sdk.core.preferences.AppPreferences", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "providesAppPreferences"),
        Provider<AppPreferences?> {

        init {
            setLibrary(true)
        }

        override fun get(): AppPreferences {
            return module.providesAppPreferences()
        }
    }

    /**
     * The only adapter here with a dependency: it resolves BeekeeperConfig at link time and passes
     * its value into provideBeekeeperCredentials.
     */
    class ProvideBeekeeperCredentialsProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<BeekeeperCredentials?>("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideBeekeeperCredentials"),
        Provider<BeekeeperCredentials?> {
        private var beekeeperConfig: Binding<BeekeeperConfig>? = null

        init {
            setLibrary(true)
        }

        @Suppress("UNCHECKED_CAST")
        override fun attach(linker: Linker) {
            // A null from the linker returns early and leaves the field null, which get() would
            // then hit through !!.
            beekeeperConfig = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", BeekeeperCoreDaggerModule::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperConfig>
        }

        override fun getDependencies(getBindings: MutableSet<Binding<*>?>, injectMembersBindings: MutableSet<Binding<*>?>) {
            // Reporting the config binding tells the graph that this binding needs
            // BeekeeperConfig.
            getBindings.add(beekeeperConfig)
        }

        override fun get(): BeekeeperCredentials {
            return module.provideBeekeeperCredentials(beekeeperConfig!!.get())
        }
    }

    class ProvideRealmFactoryProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<RealmFactory?>("ch.beekeeper.sdk.core.database.RealmFactory", false, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideRealmFactory"), Provider<RealmFactory?> {

        init {
            setLibrary(true)
        }

        override fun get(): RealmFactory {
            return module.provideRealmFactory()
        }
    }

    /**
     * Singleton Analytics built by the module, with no dependencies.
     */
    class ProvideAnalyticsProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<Analytics?>("ch.beekeeper.sdk.core.analytics.Analytics", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideAnalytics"), Provider<Analytics?> {

        init {
            setLibrary(true)
        }

        override fun get(): Analytics {
            return module.provideAnalytics()
        }
    }

    /**
     * Singleton AuthenticationErrorManager built by the module, with no dependencies.
     */
    class ProvideAuthenticationErrorManagerProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<AuthenticationErrorManager?>("ch.beekeeper.sdk.core.network.AuthenticationErrorManager", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideAuthenticationErrorManager"),
        Provider<AuthenticationErrorManager?> {

        init {
            setLibrary(true)
        }

        override fun get(): AuthenticationErrorManager {
            return module.provideAuthenticationErrorManager()
        }
    }

    /**
     * Singleton AppLifecycleObserver built by the module, with no dependencies.
     */
    class ProvideAppLifecycleObserverProvidesAdapter(private val module: BeekeeperCoreDaggerModule) :
        ProvidesBinding<AppLifecycleObserver?>("ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver", true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule", "provideAppLifecycleObserver"),
        Provider<AppLifecycleObserver?> {

        init {
            setLibrary(true)
        }

        override fun get(): AppLifecycleObserver {
            return module.provideAppLifecycleObserver()
        }
    }

    /**
     * Constant arrays handed to the superclass constructor.
     */
    companion object {
        /**
         * The members/ prefix marks a members-injection key, so the graph may inject fields into a
         * BeekeeperCoreApplication, as the module's injects declares.
         */
        private val INJECTS = arrayOf("members/ch.beekeeper.sdk.core.application.BeekeeperCoreApplication")
        /**
         * Empty: the module declares no static injections and includes no other modules.
         */
        private val STATIC_INJECTIONS = arrayOf<Class<*>>()
        private val INCLUDES = arrayOf<Class<*>>()
    }
}
