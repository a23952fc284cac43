/*
 * Binds AnalyticsService into the dagger object graph. attach asks the linker for the
 * BeekeeperConfig binding, getDependencies reports that binding as a members-injection dependency,
 * and injectMembers copies its value into the service's configuration field. get creates a new
 * service and injects it.
 */
package ch.beekeeper.sdk.core.authentication

import ch.beekeeper.sdk.core.config.BeekeeperConfig

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/**
 * Dagger injection adapter for [AnalyticsService].
 */
class `AnalyticsService$$InjectAdapter` : Binding<AnalyticsService>("ch.beekeeper.sdk.core.authentication.AnalyticsService", "members/ch.beekeeper.sdk.core.authentication.AnalyticsService", false, AnalyticsService::class.java), Provider<AnalyticsService>, MembersInjector<AnalyticsService> {
    private lateinit var configuration: Binding<BeekeeperConfig>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // When the linker returns null, attach returns early and leaves the binding field unset.
        configuration = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", AnalyticsService::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperConfig>
    }

    override fun getDependencies(bindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(configuration)
    }

    override fun get(): AnalyticsService {
        val analyticsService = AnalyticsService()
        injectMembers(analyticsService)
        return analyticsService
    }

    override fun injectMembers(analyticsService: AnalyticsService) {
        analyticsService.configuration = configuration.get()
    }
}
