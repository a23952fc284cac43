/*
 * Post preview for a post that is still pending. It hides the action buttons and the translate
 * button, dims the header, text and marker views to half opacity, and shows a failed or processing
 * state instead of the post time.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.view.View
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import com.bumptech.glide.RequestManager
import kotterknife.bindView

internal class PendingPostView(
    context: Context,
    translationController: TranslationController,
    glide: RequestManager
) : PostPreviewView(context, translationController, glide) {

    companion object {
        private const val ALPHA_PENDING = 0.5f
    }

    private val buttons: View by bindView(R.id.buttons)

    /**
     * Runs after the superclass has bound its views, so title, avatarView and the others already
     * exist here.
     */
    init {
        with(buttons) {
            setVisible(false)
        }

        with(title) {
            alpha = ALPHA_PENDING
        }

        with(truncatedText) {
            alpha = ALPHA_PENDING
        }

        with(timeView) {
            alpha = ALPHA_PENDING
        }

        with(displayName) {
            alpha = ALPHA_PENDING
        }

        with(nameExtension) {
            alpha = ALPHA_PENDING
        }

        with(avatarView) {
            alpha = ALPHA_PENDING
        }

        with(labelView) {
            alpha = ALPHA_PENDING
        }

        with(stickyView) {
            alpha = ALPHA_PENDING
        }

        with(lockedView) {
            alpha = ALPHA_PENDING
        }
    }

    /**
     * Replaces the inherited translation handling so a pending post never offers translation.
     */
    override fun updateTranslationViews() {
        translateButton.setVisible(false)
    }

    /**
     * Expects postData.item to be set; the label shows failure when any of its media failed and
     * processing otherwise.
     */
    override fun getTimeLabelText(): CharSequence {
        return context.getText(
            if (postData.item!!.containsFailedMedia()) {
                R.string.label_post_state_failed
            } else {
                R.string.label_post_state_processing
            }
        )
    }
}
