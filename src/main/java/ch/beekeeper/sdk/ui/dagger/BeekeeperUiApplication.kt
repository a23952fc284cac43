/*
 * Adds the UI module to the core application's module list, so UI bindings join the core ones.
 */
package ch.beekeeper.sdk.ui.dagger

import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication

@Suppress("LeakingThis")
open class BeekeeperUiApplication : BeekeeperCoreApplication() {

    override val modules: List<Any>
        get() {
            return super.modules + BeekeeperUiModule()
        }

}
