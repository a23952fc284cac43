package ch.beekeeper.app

import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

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
