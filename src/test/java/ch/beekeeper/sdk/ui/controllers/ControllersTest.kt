package ch.beekeeper.sdk.ui.controllers

import ch.beekeeper.app.AppHost
import ch.beekeeper.app.StandInServerRule
import ch.beekeeper.sdk.core.network.AuthenticationErrorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ControllersTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    private fun loggedIn(username: String) = AppHost.start().also { it.credentials.token = server.login(username).token }

    @Test
    fun theClientConfigBecomesTheTenantConfigAndTheUser() {
        val app = loggedIn("anna")
        val controller = ConfigController(app)

        var done = false
        controller.update(controller.getClientConfig()).done { done = true }

        AppHost.waitFor { done.takeIf { it } }
        assertNotNull(app.preferences.config)
        assertEquals(server.accounts.first { it.username == "anna" }.id, app.preferences.userId)
    }

    @Test
    fun anArchivedChatLeavesTheInbox() {
        val app = loggedIn("anna")

        var done = false
        ConversationController(app).archive(123, true).done { done = true }

        AppHost.waitFor { done.takeIf { it } }
        assertFalse(""""id":123,""" in server.callAs("anna", "GET", "conversations?folder=inbox").second)
    }

    @Test
    fun anUnauthorizedAnswerReachesTheAuthenticationErrorManager() {
        val app = AppHost.start()
        app.credentials.token = "expired"
        val controller = ConfigController(app)
        val errors = mutableListOf<AuthenticationErrorManager.AuthenticationError>()
        controller.authenticationErrorManager.authenticationErrors.subscribe { errors += it }

        controller.update(controller.getClientConfig())

        assertEquals("GET /api/2/config/client", AppHost.waitFor { errors.firstOrNull() }.let { "${it.method} ${it.path}" })
    }
}
