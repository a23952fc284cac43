/*
 * Declares the core bindings of the Dagger 1 graph, most of them singletons built from the
 * Application passed in. complete = false lets them rely on bindings from elsewhere, such as
 * BeekeeperConfig through its @Inject constructor. library = true keeps unused bindings from being
 * reported.
 */
package ch.beekeeper.sdk.core.dagger

import android.app.Application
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
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(injects = [BeekeeperCoreApplication::class], library = true, complete = false)
class BeekeeperCoreDaggerModule(private val application: Application) {
    @Provides
    @Singleton
    fun provideApp(): BeekeeperCoreApplication = BeekeeperCoreApplication.instance

    @Provides
    @Singleton
    fun provideContext(): Context = application

    @Provides
    @Singleton
    fun provideUserPreferences(): UserPreferences = UserPreferences(application)

    @Provides
    @Singleton
    fun providesAppPreferences(): AppPreferences = AppPreferences(application)

    @Provides
    @Singleton
    fun provideBeekeeperCredentials(beekeeperConfig: BeekeeperConfig): BeekeeperCredentials {
        return BeekeeperCredentials(beekeeperConfig)
    }

    @Provides
    fun provideRealmFactory(): RealmFactory = RealmFactory(application)

    @Provides
    @Singleton
    fun provideAnalytics() = Analytics()

    @Provides
    @Singleton
    fun provideAuthenticationErrorManager() = AuthenticationErrorManager()

    @Provides
    @Singleton
    fun provideAppLifecycleObserver() = AppLifecycleObserver()
}
