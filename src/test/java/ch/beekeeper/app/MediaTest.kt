/*
 * Checks three media flows: a post image opening in the gallery, a photo attached in the composer
 * being previewed and then removed before saving, and a video resuming where it was left. Files
 * and posts are added straight to the tenant data through the data helper before login, so the
 * stream shows them. Each test opens started screens from their recorded intents and waits for
 * Glide or the player to finish. Results from the preview screen are handed back to the composer
 * by hand.
 */
package ch.beekeeper.app

import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.ui.activities.ComposerMediumActivity
import ch.beekeeper.sdk.ui.activities.ImagesActivity
import ch.beekeeper.sdk.ui.activities.VideoActivity
import ch.beekeeper.sdk.ui.customviews.ComposerThumbnailView
import ch.beekeeper.sdk.ui.customviews.FlowLayout
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException
import com.google.android.exoplayer2.ui.PlayerView
import ch.beekeeper.sdk.ui.customviews.MediumCardView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    /**
     * Runs the block on the tenant with its monitor held and returns the block's value, the same
     * locking the other direct tenant accesses use.
     */
    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    @Test
    fun aPostImageTappedOpensTheGalleryShowingIt() {
        val app = AppHost.start()
        data {
            // Stores a 50 by 20 PNG as an image file and attaches it as the only medium of a new
            // post by another user.
            addFile("beach.png", "image/png", "attachment_image", png(50, 20), 50, 20).also {
                addPost(stream(101), userByName("clara"), "Beach day", "Look at this", emptyList(), listOf(it), emptyList(), null)
            }
        }
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Beach day").get()

        // Waits until the post's medium card is shown; clicking it starts the gallery.
        AppHost.waitFor { screen.shown(MediumCardView::class.java).firstOrNull() }.performClick()
        AppHost.idle()

        val gallery = AppHost.open(ImagesActivity::class.java, shadowOf(app).nextStartedActivity).get()
        val image = gallery.findViewById<ImageView>(R.id.beekeeper_image_view)
        // The server hands out the picture only to a request that carries anna's signed JWT header.
        val shown = AppHost.waitFor { image.drawable as? GlideBitmapDrawable }
        // Compares the ratio, 50 / 20 = 2.5, rather than the sizes, so the check holds if Glide
        // scales the bitmap; 0.05 allows for rounding.
        assertEquals(2.5f, shown.bitmap.width.toFloat() / shown.bitmap.height, 0.05f)
    }

    @Test
    fun aPhotoAttachedInTheComposerIsPreviewedAndRemoved() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        val composer = home.composeWith("desk.png", png(30, 60))
        composer.findViewById<EditText>(R.id.beekeeper_stream_addpost_text).setText("Tidy desk")
        // The thumbnail is clicked only once its medium reports READY_IMAGE.
        AppHost.waitFor(20) {
            composer.shown(ComposerThumbnailView::class.java).firstOrNull()?.takeIf { it.mediumWrapper?.state == MediumWrapper.State.READY_IMAGE }
        }.performClick()
        AppHost.idle()

        val request = shadowOf(app).nextStartedActivity
        val preview = AppHost.open(ComposerMediumActivity::class.java, request).get()
        val image = preview.findViewById<View>(R.id.fullscreen_media).findViewById<ImageView>(R.id.image_view)
        // Glide fades the picture in over its placeholder.
        val shown = AppHost.waitFor { (image.drawable as? TransitionDrawable)?.getDrawable(1) as? GlideBitmapDrawable }
        // 30 / 60 gives the expected 0.5, read from the fading drawable's second layer, the loaded
        // bitmap.
        assertEquals(0.5f, shown.bitmap.width.toFloat() / shown.bitmap.height, 0.05f)
        shadowOf(preview).clickMenuItem(R.id.menubtn_remove)
        AppHost.idle()
        AppHost.tapInDialog("Remove")
        // Robolectric passes no results back, so the preview's result is delivered by hand; it
        // makes the composer drop the photo.
        shadowOf(composer).receiveResult(request, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)

        AppHost.waitFor { composer.findViewById<FlowLayout>(R.id.beekeeper_stream_addpost_thumbnails).adapter!!.count.takeIf { it == 0 } }
        // The tap is repeated on each poll until the composer finishes.
        AppHost.waitFor { AppHost.tap(composer, "Save").let { composer.isFinishing.takeIf { it } } }
        // The saved post must carry no media.
        assertEquals(emptyList<Any>(), data { posts.values.single { it.text == "Tidy desk" }.media })
    }

    @Test
    fun aVideoReopenedGoesOnWhereTheUserLeftIt() {
        val app = AppHost.start()
        data {
            // The video file gets a 64 by 48 PNG thumbnail of the same size as the clip.
            val clip = addFile("clip.mp4", "video/mp4", "attachment_video", ByteArray(2048), 64, 48).also {
                files[it.id] = it
                it.thumbnail = addFile("clip.png", "image/png", "attachment_image", png(64, 48), 64, 48)
            }
            addPost(stream(101), userByName("clara"), "Our film", "Watch it", emptyList(), listOf(clip), emptyList(), null)
        }
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Our film").get()
        AppHost.waitFor { screen.shown(MediumCardView::class.java).firstOrNull() }.performClick()
        AppHost.idle()
        val gallery = AppHost.open(ImagesActivity::class.java, shadowOf(app).nextStartedActivity).get()
        // Clicking the gallery image of the video starts the player; its intent is kept so the
        // player can be opened twice.
        gallery.findViewById<ImageView>(R.id.beekeeper_image_view).performClick()
        val play = shadowOf(app).nextStartedActivity

        val first = AppHost.open(VideoActivity::class.java, play)
        // The user drags the player's time bar to 0:12 (the decoder is the host's part), then leaves.
        first.get().findViewById<PlayerView>(R.id.video_view).player!!.seekTo(12_000)
        first.get().onBackPressed()
        // The back press and full teardown let the screen keep its position before the same intent
        // opens it again.
        first.pause().stop().destroy()
        AppHost.idle()

        val again = AppHost.open(VideoActivity::class.java, play).get()
        // The new screen must start at the kept position of 12,000 ms.
        assertEquals(12_000L, again.findViewById<PlayerView>(R.id.video_view).player!!.currentPosition)
        // The server hands the video only to a request with anna's signed JWT header: its bytes reach the
        // player, which finds no format in them (the decoder is the host's part), where an unsigned request ends in 401.
        val error = AppHost.waitFor { again.findViewById<PlayerView>(R.id.video_view).player!!.playerError }
        // The player wraps the loader's failure in its own error, so its source exception is the
        // one inspected.
        assertTrue(error.sourceException is UnrecognizedInputFormatException)
    }
}
