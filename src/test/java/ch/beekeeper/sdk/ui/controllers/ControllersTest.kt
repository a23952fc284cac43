/*
 * Runs the controllers against the server of the JUnit rule. Each test uses an app started through
 * AppHost, and most first log in as a seeded user to get a token. Each test starts a request
 * through a controller and waits with AppHost.waitFor for its promise, callback or error. It then
 * checks the app's stored state, the loaded data, or what the server now answers. The tests cover
 * client config, paging of posts and messages, archiving a chat, and the report of an unauthorized
 * answer.
 */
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ControllersTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Puts the token of a fresh login into the app's credentials, so later requests are made as
     * that user.
     */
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
    fun postsAndMessagesLoadTheirLatestPageAndThenTheOlderOne() {
        // Adds 25 posts to stream 102 through the API, written by another user.
        repeat(25) { server.callAs("ben", "POST", "streams/102/posts", """{"title":"Note $it","text":"Text $it","labels":[]}""") }
        // Messages page by their time, so these are a minute apart, after the seeded ones.
        synchronized(server.tenant) {
            val ben = server.tenant.userByName("ben")
            // The n-th message is stamped 40 − n minutes ago, so it runs from 40 down to 6 minutes
            // back.
            repeat(35) { server.tenant.addMessage(server.tenant.conversations[123]!!, ben, "Message $it", at = Date(System.currentTimeMillis() - (40 - it) * 60_000L)) }
        }
        val app = loggedIn("anna")
        val posts = PostController(app)
        val messages = MessageController(app, 123, null)
        val postData = posts.getPosts(102, "")
        val messageData = messages.messages

        load(posts.update(postData))
        load(messages.update(messageData))
        // The first pages hold 20 posts and 30 messages. A second fetch brings them to 27 and 38,
        // which means 7 more posts and 8 more messages.
        assertEquals(listOf(20, 30), listOf(postData.count, messageData.count))

        load(posts.fetchNext(postData))
        load(messages.fetchNext(messageData))
        assertEquals(listOf(27, 38), listOf(postData.count, messageData.count))
    }

    /**
     * Waits until the promise is no longer pending, then calls AppHost.idle before any count is
     * read.
     */
    private fun load(promise: org.jdeferred.Promise<*, *, *>) {
        AppHost.waitFor { promise.takeIf { !it.isPending } }
        AppHost.idle()
    }

    @Test
    fun anArchivedChatLeavesTheInbox() {
        val app = loggedIn("anna")

        var done = false
        ConversationController(app).archive(123, true).done { done = true }

        AppHost.waitFor { done.takeIf { it } }
        // Asks the server's inbox directly: the chat's id must not appear in the JSON any more.
        assertFalse(""""id":123,""" in server.callAs("anna", "GET", "conversations?folder=inbox").second)
    }

    @Test
    fun anUnauthorizedAnswerReachesTheAuthenticationErrorManager() {
        val app = AppHost.start()
        // The server does not know this token, so the config request fails as unauthorized.
        app.credentials.token = "expired"
        val controller = ConfigController(app)
        val errors = mutableListOf<AuthenticationErrorManager.AuthenticationError>()
        controller.authenticationErrorManager.authenticationErrors.subscribe { errors += it }

        controller.update(controller.getClientConfig())

        // The first reported error must name the method and path of the failed client-config call.
        assertEquals("GET /api/2/config/client", AppHost.waitFor { errors.firstOrNull() }.let { "${it.method} ${it.path}" })
    }
}
