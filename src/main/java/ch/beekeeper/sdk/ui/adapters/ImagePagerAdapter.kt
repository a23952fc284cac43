package ch.beekeeper.sdk.ui.adapters

import android.content.Intent

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ch.beekeeper.sdk.ui.fragments.ImageFragment

/**
 * Adapter to display a pager with images
 *
 * This class is for internal use only
 * @suppress
 */
class ImagePagerAdapter(
        fm: FragmentManager,
        private val previewUrls: Array<String>,
        private val imageUrls: Array<String>,
        private val videoIntents: Array<Intent?>,
) : FragmentPagerAdapter(fm) {

    /**
     * The page count comes from imageUrls only. previewUrls and videoIntents need at least as many
     * entries, or getItem throws.
     */
    override fun getCount(): Int = imageUrls.size

    override fun getItem(position: Int) = ImageFragment.Builder(imageUrls[position])
            .previewUrl(previewUrls[position])
            .videoIntent(videoIntents[position])
            .build()
}
