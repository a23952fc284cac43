/*
 * Checks the scheme rules of the URL helpers. Login URLs use http for dev-tenant domains and https
 * for others, and an empty domain gives the signup host. A URI counts as the tenant's only if it
 * has a recognised host and the scheme that host gets.
 */
package ch.beekeeper.sdk.core.utils

import android.app.Application
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Runs under a plain Application: the URL helpers need nothing that the app sets up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BeekeeperUrlsTest {

    @Test
    fun httpOnlyForDevTenantDomains() {
        assertEquals("http://team.dev-tenant.example/login", BeekeeperUrls.getLoginUrl("team.dev-tenant.example").toString())
        assertEquals("https://team.platform.example/login", BeekeeperUrls.getLoginUrl("team.platform.example").toString())
        assertEquals("https://signup.platform.example/login", BeekeeperUrls.getLoginUrl("").toString())

        assertTrue(BeekeeperUrls.isBeekeeperUri(Uri.parse("http://team.dev-tenant.example/post/1")))
        // The same host over http is rejected, so the check looks at the scheme as well as the
        // host.
        assertFalse(BeekeeperUrls.isBeekeeperUri(Uri.parse("http://team.platform.example/post/1")))
        assertTrue(BeekeeperUrls.isBeekeeperUri(Uri.parse("https://team.platform.example/post/1")))
        assertFalse(BeekeeperUrls.isBeekeeperUri(Uri.parse("https://elsewhere.example/post/1")))
    }
}
