/*
 * Logs a user in through the server that the rule sets up for each test, closes the home screen,
 * and checks the analytics event the login produced.
 */
package ch.beekeeper.app

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun theLoginReachesTheAnalyticsServiceWithTheTenantWhenTheScreenCloses() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")

        home.pause().stop().destroy()

        // single fails unless exactly one Login session event was sent, and that event must report
        // success and this server's domain.
        val login = app.analytics.service!!.sent.single { it.name == "User Session" && it.properties["Action"] == "Login" }
        assertEquals(true, login.properties["Succeeded"])
        assertEquals(server.domain, login.properties["Subdomain"])
    }
}
