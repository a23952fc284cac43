package ch.beekeeper.sdk.core.config

import dagger.internal.Binding
import javax.inject.Provider

// Dagger looks this adapter up by its class name
class `BeekeeperConfig$$InjectAdapter` :
    Binding<BeekeeperConfig?>("ch.beekeeper.sdk.core.config.BeekeeperConfig", "members/ch.beekeeper.sdk.core.config.BeekeeperConfig", true, BeekeeperConfig::class.java), Provider<BeekeeperConfig?> {
    /**
     * BeekeeperConfig has no constructor dependencies, so there is no attach or getDependencies
     * override.
     */
    override fun get(): BeekeeperConfig {
        return BeekeeperConfig()
    }
}
