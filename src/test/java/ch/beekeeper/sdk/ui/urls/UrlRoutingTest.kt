/*
 * Checks the router against a table of tenant paths, each paired with the URL class it must
 * produce. Every table path on the tenant host must route to its class. An unknown path there must
 * give a FallbackWebUrl that keeps the URL, and another host must give null. The number of
 * distinct classes in the table must equal InternalUrls.ROUTES.size, so a new route without a row
 * here fails the test.
 */
package ch.beekeeper.sdk.ui.urls

import android.net.Uri
import ch.beekeeper.app.BeekeeperApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UrlRoutingTest {

    /**
     * The application is cast to the app's own class, so this test depends on the manifest's
     * application rather than a plain Application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BeekeeperApplication

    /** One tenant URL per entry of InternalUrls.ROUTES, with the class it must route to. */
    private val routes = listOf(
        "/attachments/aHR0cHM6Ly9leGFtcGxlLm9yZy9hLnBkZg==" to AttachmentUrl::class,
        "/posts/7/comments/9" to CommentUrl::class,
        "/posts/7/comments" to CommentsUrl::class,
        "/conversations/3" to ConversationUrl::class,
        "/conversations" to ConversationsUrl::class,
        "/dashboard" to DashboardUrl::class,
        "/fairplay" to FairplayUrl::class,
        "/api/2/files/42" to FileUrl::class,
        "/" to HomeUrl::class,
        "/download" to InternalExternalUrl::class,
        "/conversations/3/messages/4" to MessageUrl::class,
        "/more" to MoreUrl::class,
        "/conversations/new/jane_doe" to NewConversationUrl::class,
        "/notifications" to NotificationsUrl::class,
        "/posts/7" to PostUrl::class,
        "/privacy-policy" to PrivacyPolicyUrl::class,
        "/profiles/jane_doe" to ProfileUrl::class,
        "/profiles" to ProfilesUrl::class,
        "/search" to SearchUrl::class,
        "/settings/notifications" to SettingsUrl::class,
        "/shifts" to ShiftsUrl::class,
        "/streams/5" to StreamUrl::class,
        "/streams" to StreamsUrl::class,
        "/support" to SupportUrl::class,
        "/terms-of-service" to TermsOfServiceUrl::class,
        "/zendesk/123" to ZendeskUrl::class,
    )

    @Test
    fun tenantUrlsReachTheirRouteAndOthersFallBack() {
        // Built the way LinkHandler builds it, from the injected credentials.
        val router = BeekeeperRouter(app.credentials)
        // Uses plain http, which the URL helpers accept for dev-tenant domains.
        val tenant = "http://team.dev-tenant.example"
        // Distinct classes are counted, not rows, so two rows for one class cannot make up for a
        // missing route.
        assertEquals(InternalUrls.ROUTES.size, routes.map { it.second }.toSet().size)

        for ((path, expected) in routes) {
            val matched = router.route(app, Uri.parse(tenant + path))
            // The path is the assertion message, so a failure names the path that routed wrongly.
            assertEquals(path, expected, matched?.let { it::class })
        }

        val unknown = Uri.parse("$tenant/no-such-page")
        val fallback = router.route(app, unknown)
        assertEquals(FallbackWebUrl::class, fallback?.let { it::class })
        // The fallback must carry the very Uri it was given.
        assertEquals(unknown, fallback!!.url)
        // Another host is not the tenant's, so it is not routed at all.
        assertNull(router.route(app, Uri.parse("https://elsewhere.example/streams/5")))
    }
}
