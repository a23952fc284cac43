package ch.beekeeper.app

import android.content.Context

import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * App-specific dependencies.
 */
@Module(
    complete = false, // Do not require all dependencies of injects to be satisfied.
    library = true, // This module is a library, don't verify it unless used.
    overrides = true, // Override the SDK module to use application-specific dependencies.
    injects = [BeekeeperApplication::class]
)
class BeekeeperAppModule(private val application: BeekeeperCoreApplication) {

    /**
     * Because the module sets overrides = true, these bindings replace any that the SDK module
     * declares for the same types.
     */
    @Provides
    @Singleton
    fun provideApp(): BeekeeperCoreApplication {
        return BeekeeperCoreApplication.instance
    }

    /**
     * Context resolves to the application passed in, never an Activity.
     */
    @Provides
    @Singleton
    fun provideContext(): Context = application
}
