package ch.beekeeper.app

import android.widget.ImageView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ImagesActivity
import ch.beekeeper.sdk.ui.customviews.MediumCardView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.Tenant

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    @Test
    fun aPostImageTappedOpensTheGalleryShowingIt() {
        val app = AppHost.start()
        data {
            addFile("beach.png", "image/png", "attachment_image", png(50, 20), 50, 20).also {
                addPost(stream(101), userByName("clara"), "Beach day", "Look at this", emptyList(), listOf(it), emptyList(), null)
            }
        }
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Beach day").get()

        AppHost.waitFor { screen.shown(MediumCardView::class.java).firstOrNull() }.performClick()
        AppHost.idle()

        val gallery = AppHost.open(ImagesActivity::class.java, shadowOf(app).nextStartedActivity).get()
        val image = gallery.findViewById<ImageView>(R.id.beekeeper_image_view)
        val shown = AppHost.waitFor { image.drawable as? GlideBitmapDrawable }
        assertEquals(2.5f, shown.bitmap.width.toFloat() / shown.bitmap.height, 0.05f)
    }
}
