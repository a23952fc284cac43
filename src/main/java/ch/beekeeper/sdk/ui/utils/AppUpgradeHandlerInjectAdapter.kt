/*
 * Member-injection binding that fills the injected fields of AppUpgradeHandler. attach looks up
 * the UserPreferences and BeekeeperConfig bindings through the Linker, and getDependencies reports
 * them as members-injection dependencies. injectMembers copies instances from those bindings into
 * the handler's lateinit fields, so attach must have run first.
 */
package ch.beekeeper.sdk.ui.utils

import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.preferences.UserPreferences

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/**
 * This class is for internal use only. Don't use it from outside.
 */
class `AppUpgradeHandler$$InjectAdapter` : Binding<AppUpgradeHandler>(null, "members/ch.beekeeper.sdk.ui.utils.AppUpgradeHandler", false, AppUpgradeHandler::class.java), MembersInjector<AppUpgradeHandler>
{
    private lateinit var preferences: Binding<UserPreferences>
    private lateinit var config: Binding<BeekeeperConfig>

    override fun attach(linker: Linker) {
        // If the linker returns null, attach returns early, and any binding not yet assigned stays
        // uninitialized.
        preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", AppUpgradeHandler::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
        config = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", AppUpgradeHandler::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperConfig>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(preferences)
        injectMembersBindings.add(config)
    }

    /**
     * Each get() asks its binding for an instance, which is then assigned to the matching lateinit
     * property of the handler.
     */
    override fun injectMembers(appUpgradeHandler: AppUpgradeHandler) {
        appUpgradeHandler.preferences = preferences.get()
        appUpgradeHandler.config = config.get()
    }
}
