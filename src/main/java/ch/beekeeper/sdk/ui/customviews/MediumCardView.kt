package ch.beekeeper.sdk.ui.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import com.bumptech.glide.RequestManager

import kotterknife.bindView

/**
 * One medium of a post's gallery, on a card: the image, or a video's thumbnail under a play
 * button, plus a note while the medium is still processing or has failed. Setting medium to null
 * clears the image, so a card outside the visible window holds no bitmap.
 *
 * The gallery lays its cards out unbounded, so a card sizes itself: getItemWidth wide and in a 4:3
 * ratio. PostView gives the gallery the same item width, so one card fills the page.
 */
@SuppressLint("ViewConstructor")
class MediumCardView(context: Context, private val glide: RequestManager, elevation: Float) : CardView(context) {

    private val imageView: GlideImageView by bindView(R.id.medium_card_image)
    private val playButton: PlayButton by bindView(R.id.medium_card_play_button)
    private val stateText: TextView by bindView(R.id.medium_card_state)

    var medium: Medium? = null
        set(value) {
            field = value
            updateViews()
        }

    init {
        setContentView(R.layout.medium_card_view)
        cardElevation = elevation
        radius = dimen(R.dimen.cell_corner_radius).toFloat()
        // Keeps room for the shadow inside the card's bounds, so neighbouring cards don't clip it.
        useCompatPadding = true
        updateViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getItemWidth(context)
        val height = width * RATIO_HEIGHT / RATIO_WIDTH
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    private fun updateViews() {
        val medium = medium
        // A medium deleted from Realm reads like no medium.
        if (medium == null || !medium.isValid) {
            imageView.clear()
            playButton.setVisible(false)
            stateText.setVisible(false)
            return
        }

        imageView.loadMedium(medium, glide)
        playButton.setVisible(medium.isVideo && medium.isReady)

        when {
            medium.isPending -> {
                stateText.setText(R.string.label_media_state_processing)
                stateText.setVisible(true)
            }
            medium.isError -> {
                stateText.setText(R.string.label_post_state_failed)
                stateText.setVisible(true)
            }
            else -> stateText.setVisible(false)
        }
    }

    companion object {
        private const val ITEM_WIDTH_FRACTION = 0.85f
        private const val RATIO_WIDTH = 4
        private const val RATIO_HEIGHT = 3

        /**
         * Cards take 85% of the screen width, so the neighbouring cards peek in at the sides. For
         * example, a 1080 px wide screen gives 918 px.
         */
        fun getItemWidth(context: Context): Int =
            (context.resources.displayMetrics.widthPixels * ITEM_WIDTH_FRACTION).toInt()
    }
}
