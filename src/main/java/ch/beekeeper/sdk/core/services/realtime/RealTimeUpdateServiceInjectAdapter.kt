/*
 * Dagger binding that builds RealTimeUpdateService and fills its injected members. attach must run
 * first: it resolves the bindings for RealmFactory and for the members of BaseRealTimeService,
 * getDependencies reports both as member-injection dependencies, and injectMembers sets
 * realmFactory before delegating the base class fields to the supertype binding.
 */
package ch.beekeeper.sdk.core.services.realtime

import ch.beekeeper.sdk.core.database.RealmFactory

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/**
 * Inject adapter for RealTimeUpdateService
 */
class `RealTimeUpdateService$$InjectAdapter` : Binding<RealTimeUpdateService>(
    "ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateService",
    "members/ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateService", false,
    RealTimeUpdateService::class.java
), Provider<RealTimeUpdateService>, MembersInjector<RealTimeUpdateService> {

    private lateinit var realmFactory: Binding<RealmFactory>
    private lateinit var supertype: Binding<BaseRealTimeService>

    override fun attach(linker: Linker) {
        // A null from the linker ends attach early, leaving this field and supertype
        // uninitialised, so later use throws.
        realmFactory =
            (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", RealTimeUpdateService::class.java, javaClass.classLoader) ?: return) as Binding<RealmFactory>
        supertype =
            (linker.requestBinding("members/ch.beekeeper.sdk.core.services.realtime.BaseRealTimeService", RealTimeUpdateService::class.java, javaClass.classLoader, false, true) ?: return) as Binding<BaseRealTimeService>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(realmFactory)
        injectMembersBindings.add(supertype)
    }

    /**
     * Constructs the service directly and injects it, so instances from this provider are fully
     * populated.
     */
    override fun get(): RealTimeUpdateService {
        return RealTimeUpdateService().apply {
            injectMembers(this)
        }
    }

    override fun injectMembers(realTimeUpdateService: RealTimeUpdateService) {
        realTimeUpdateService.realmFactory = realmFactory.get()
        supertype.injectMembers(realTimeUpdateService)
    }
}
