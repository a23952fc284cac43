/*
 * Mutable app settings with defaults: an empty tenantDomain marks the self-service app, and
 * isRelease is simply the inverse of isDebug.
 */
package ch.beekeeper.sdk.core.config

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BeekeeperConfig @Inject constructor() {
    var tenantDomain: String = ""
    var launcherIconResId: Int = 0
    var isDebug: Boolean = false

    val isSelfServiceApp get() = tenantDomain.isEmpty()
    val isRelease get() = !isDebug
}
