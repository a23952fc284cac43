/*
 * Shows one attached medium full screen, found by the integer id that Builder puts into the
 * arguments. The id is looked up through FileController, and onMediumChanged is registered on that
 * lookup to load the image and show the play overlay. Tapping a video opens VideoActivity. The
 * remove menu item asks for confirmation, then finishes with RESULT_OK and an intent carrying the
 * medium's id.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.core.utils.MediumUtil
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.VideoActivity
import ch.beekeeper.sdk.ui.controllers.FileController
import ch.beekeeper.sdk.ui.customviews.GlideImageView
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import kotterknife.bindView

/**
 * The point of this Fragment is to show the full medium.
 * The data from FileController are Medium.
 */
class ComposerMediumFragment : BaseFragment() {

    companion object {
        private const val MEDIA_ID = "media_id"
    }

    /**
     * The id goes into one Bundle when the builder is made, and build hands that same Bundle to
     * each fragment, so calling build twice gives two fragments sharing one Bundle.
     */
    class Builder(mediaId: Int) : FragmentBuilder<ComposerMediumFragment> {
        private val arguments = Bundle()

        init {
            arguments.putInt(MEDIA_ID, mediaId)
        }

        override fun build(): ComposerMediumFragment {
            val fragment = ComposerMediumFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override val layoutResource = R.layout.composer_medium_fragment
    /**
     * imageView and fullscreenMedia bind the same view id: one typed as GlideImageView for
     * loading, the other as plain View for the click listener.
     */
    private val imageView: GlideImageView by bindView(R.id.fullscreen_media)
    private val playButton: View by bindView(R.id.play_button_overlay)
    private val fullscreenMedia: View by bindView(R.id.fullscreen_media)

    /**
     * Bundle.getInt gives 0 when the key is missing, so a fragment not made by Builder looks up id
     * 0.
     */
    private val mediaId by lazy { args.getInt(MEDIA_ID) }

    /**
     * Made on first use and owned by destroyer. context!! throws if the fragment is not attached,
     * so first access must come after attach, as it does through mediumData in onCreate.
     */
    private val fileController by lazy { destroyer.own(FileController(context!!)) }
    /**
     * Its item can be absent, so the callbacks below read it through ?.let.
     */
    private val mediumData by lazy { fileController.getMedia(mediaId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers onMediumChanged for this lookup and gives the subscription to restarter.
        restarter.own(RestarterUtil.attach(mediumData, ::onMediumChanged))

        // With no medium there is nothing to show, so the fragment finishes before the title line,
        // which needs a non-null item.
        if (!mediumData.hasItem()) {
            finish()
            return
        }

        setTitle(if (mediumData.item!!.isVideo) R.string.title_attached_video else R.string.title_attached_image)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fullscreenMedia.setOnClickListener { onClickImage() }
    }

    /**
     * Loads the version that MediumUtil.getBestVersion picks and shows the play overlay only for
     * videos. It does nothing while item is null.
     */
    private fun onMediumChanged() {
        mediumData.item?.let {
            imageView.loadMediumVersion(MediumUtil.getBestVersion(it), glide)
            playButton.setVisible(it.isVideo)
        }
    }

    /**
     * Taps on images are ignored; only a video starts VideoActivity.
     */
    private fun onClickImage() {
        mediumData.item?.let {
            if (it.isVideo) {
                VideoActivity.IntentBuilder(context!!, it).build().startActivity(this)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        inflateMenu(menu, R.menu.composer_medium_fragment)
    }

    /**
     * Returning true marks the remove item as handled; other ids go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menubtn_remove -> {
            showRemoveDialog()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The message wording depends on whether the medium is a video. Confirming only puts the id
     * into the result intent under the fixed key and finishes; this fragment deletes nothing
     * itself. Cancel just closes the dialog.
     */
    private fun showRemoveDialog() {
        mediumData.item?.let { medium ->
            AlertDialog.Builder(context!!)
                    .setMessage(if (medium.isVideo) R.string.warning_confirm_delete_video else R.string.warning_confirm_delete_img)
                    .setPositiveButton(R.string.btn_remove) { _, _ ->
                        val intent = Intent()
                        intent.putExtra("ch.beekeeper.sdk.ui.activities.ComposerMediumActivity.id", mediumData.item!!.id)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    .setNegativeButton(R.string.btn_cancel, null)
                    .showIfPossible()

        }
    }
}
