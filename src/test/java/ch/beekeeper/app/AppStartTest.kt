/*
 * Starts the application from its manifest under Robolectric and checks what start-up left behind:
 * a debug config, the same tenant domain in config and credentials, no stored user id and an
 * analytics service.
 */
package ch.beekeeper.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsFromTheManifestWithEveryStepDone() {
        val app = RuntimeEnvironment.getApplication() as BeekeeperApplication

        assertTrue(app.config.isDebug)
        assertEquals("team.dev-tenant.example", app.config.tenantDomain)
        assertEquals("team.dev-tenant.example", app.credentials.domainName)
        // No one has logged in yet, so the stored user id is still empty.
        assertTrue(app.preferences.userId.isEmpty())
        assertTrue(app.analytics.service != null)
    }
}
