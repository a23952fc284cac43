/*
 * Supplies Dagger member injection for BaseController. attach asks the Linker for a binding for
 * each of seven dependency keys, and getDependencies reports those bindings as members-injection
 * dependencies. injectMembers then copies each binding's value into the matching lateinit field of
 * the controller. attach has to run before the other two methods, because they read the lateinit
 * fields that only attach sets.
 */
package ch.beekeeper.sdk.ui.controllers

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.network.AuthenticationErrorManager
import ch.beekeeper.sdk.core.network.ConnectivityService

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * The null provide key means this binding can only inject members of an existing BaseController,
 * never construct one. The members key and the class passed last identify what it serves.
 */
class `BaseController$$InjectAdapter` :
    Binding<BaseController>(null, "members/ch.beekeeper.sdk.ui.controllers.BaseController", false, BaseController::class.java), MembersInjector<BaseController> {

    /**
     * Each field holds the Linker's binding for one dependency and is set only by attach.
     */
    private lateinit var realmFactory: Binding<RealmFactory>
    private lateinit var client: Binding<BeekeeperClient>
    private lateinit var authenticationErrorManager: Binding<AuthenticationErrorManager>
    private lateinit var connectivityService: Binding<ConnectivityService>
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var analytics: Binding<Analytics>
    private lateinit var realmTransactionHandler: Binding<RealmTransactionHandler>

    override fun attach(linker: Linker) {
        // A null binding from requestBinding makes attach return at that point, so this field and
        // every later one stay unset.
        realmFactory = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", BaseController::class.java, javaClass.classLoader) ?: return) as Binding<RealmFactory>
        client = (linker.requestBinding("ch.beekeeper.sdk.core.client.v2.BeekeeperClient", BaseController::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperClient>
        authenticationErrorManager = (linker.requestBinding("ch.beekeeper.sdk.core.network.AuthenticationErrorManager", BaseController::class.java, javaClass.classLoader) ?: return) as Binding<AuthenticationErrorManager>
        connectivityService = (linker.requestBinding("ch.beekeeper.sdk.core.network.ConnectivityService", BaseController::class.java, javaClass.classLoader) ?: return) as Binding<ConnectivityService>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", BaseController::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        analytics = (linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", BaseController::class.java, javaClass.classLoader) ?: return) as Binding<Analytics>
        realmTransactionHandler = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmTransactionHandler", BaseController::class.java, javaClass.classLoader) ?: return) as Binding<RealmTransactionHandler>
    }

    /**
     * getBindings is left untouched because this binding provides no instances. Every dependency
     * is needed only to inject the fields of an existing controller.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>?, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(realmFactory)
        injectMembersBindings.add(client)
        injectMembersBindings.add(authenticationErrorManager)
        injectMembersBindings.add(connectivityService)
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(analytics)
        injectMembersBindings.add(realmTransactionHandler)
    }

    /**
     * Calls get on each binding and assigns the result in declared order. A binding field that
     * attach never set throws UninitializedPropertyAccessException here.
     */
    override fun injectMembers(`object`: BaseController) {
        `object`.realmFactory = realmFactory.get()
        `object`.client = client.get()
        `object`.authenticationErrorManager = authenticationErrorManager.get()
        `object`.connectivityService = connectivityService.get()
        `object`.credentials = credentials.get()
        `object`.analytics = analytics.get()
        `object`.realmTransactionHandler = realmTransactionHandler.get()
    }
}
