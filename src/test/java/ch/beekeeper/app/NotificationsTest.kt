package ch.beekeeper.app

import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aTappedNotificationOpensThePostItIsAbout() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")

        AppHost.tap(home.get(), "Notifications")
        AppHost.tap(home.get(), AppHost.waitForText(home.get(), "Clara Rossi commented on your post"))

        val started = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(StreamPostActivity::class.java.name, started.component?.className)
        assertEquals(103, started.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId", 0))
    }
}
