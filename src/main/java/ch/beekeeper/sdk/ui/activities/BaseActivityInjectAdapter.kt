/*
 * Performs Dagger member injection for BaseActivity through the runtime binding API. attach asks
 * the linker for one binding per injected field plus the members binding of Activity.
 * getDependencies reports all of them as member-injection dependencies. injectMembers copies each
 * binding's value into the matching field and then passes the same instance to the Activity
 * binding. attach must complete before either other method runs, since both read its lateinit
 * fields.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.network.AuthenticationErrorManager
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager
import ch.beekeeper.sdk.ui.utils.ErrorHandler

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

// The class name is looked up by Dagger at runtime and must stay as it is
class `BaseActivity$$InjectAdapter` : Binding<BaseActivity>(null, "members/ch.beekeeper.sdk.ui.activities.BaseActivity", false, ch.beekeeper.sdk.ui.activities.BaseActivity::class.java), MembersInjector<BaseActivity> {

    /**
     * Each field holds the binding for the BaseActivity property of the same name; none are read
     * before attach assigns them.
     */
    private lateinit var beekeeperConfig: Binding<BeekeeperConfig>
    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var errorHandler: Binding<ErrorHandler>
    private lateinit var network: Binding<ConnectivityService>
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var realmFactory: Binding<RealmFactory>
    private lateinit var pinLockManager: Binding<PinLockManager>
    private lateinit var authenticationErrorManager: Binding<AuthenticationErrorManager>
    /**
     * Members binding of the Activity superclass, so that its own injected fields are filled on
     * the same instance.
     */
    private lateinit var supertype: Binding<Activity>

    /**
     * Whenever requestBinding returns null, attach returns at once, and the remaining fields stay
     * unassigned and throw if read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // Keys are fully qualified type names, with BaseActivity passed as requiredBy and this
        // adapter's class loader used to resolve them.
        beekeeperConfig = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperConfig>
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
        errorHandler = (linker.requestBinding("ch.beekeeper.sdk.ui.utils.ErrorHandler",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<ErrorHandler>
        network = (linker.requestBinding("ch.beekeeper.sdk.core.network.ConnectivityService",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<ConnectivityService>
        credentials = (linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        realmFactory = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<RealmFactory>
        pinLockManager = (linker.requestBinding("ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<PinLockManager>
        authenticationErrorManager = (linker.requestBinding("ch.beekeeper.sdk.core.network.AuthenticationErrorManager",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader) ?: return) as Binding<AuthenticationErrorManager>
        // Unlike the field requests, this uses a members/ key with mustHaveInjections false and
        // library true, so Activity need not declare injections of its own.
        supertype = (linker.requestBinding("members/ch.beekeeper.sdk.ui.activities.Activity",
                ch.beekeeper.sdk.ui.activities.BaseActivity::class.java, javaClass.classLoader, false, true) ?: return) as Binding<Activity>
    }

    /**
     * getBindings stays empty. All nine bindings, the supertype included, go into
     * injectMembersBindings, because this adapter only injects members and provides no instance.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(beekeeperConfig)
        injectMembersBindings.add(preferences)
        injectMembersBindings.add(errorHandler)
        injectMembersBindings.add(network)
        injectMembersBindings.add(credentials)
        injectMembersBindings.add(realmFactory)
        injectMembersBindings.add(pinLockManager)
        injectMembersBindings.add(authenticationErrorManager)
        injectMembersBindings.add(supertype)
    }

    /**
     * Reads each binding's current value into the public lateinit field of the same name. Only
     * after all eight are set does the superclass injection run, so BaseActivity's fields are
     * filled before Activity's.
     */
    override fun injectMembers(client: ch.beekeeper.sdk.ui.activities.BaseActivity) {
        client.beekeeperConfig = beekeeperConfig.get()
        client.preferences = preferences.get()
        client.errorHandler = errorHandler.get()
        client.network = network.get()
        client.credentials = credentials.get()
        client.realmFactory = realmFactory.get()
        client.pinLockManager = pinLockManager.get()
        client.authenticationErrorManager = authenticationErrorManager.get()
        supertype.injectMembers(client)
    }
}
