/*
 * Hosts ComposerMediumFragment for the medium id carried in the intent, with an empty title. An
 * intent without that id makes the activity finish.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.ui.fragments.ComposerMediumFragment

class ComposerMediumActivity : BaseFragmentActivity<ComposerMediumFragment>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs after super.onCreate has already built the fragment with getInt's default of
        // 0, so finish closes an activity that already holds a fragment.
        if (!extras.containsKey(EXTRA_MEDIUM_ID)) {
            finish()
        }
        title = ""
    }

    override fun buildFragment(extras: Bundle): ComposerMediumFragment {
        // Unlike CommentEditorActivity this never returns null, so the base class always adds a
        // fragment.
        return ComposerMediumFragment.Builder(extras.getInt(EXTRA_MEDIUM_ID))
                .build()
    }

    class IntentBuilder(context: Context, medium: Medium) {

        private val intent = Intent(context, ComposerMediumActivity::class.java).apply {
            putExtra(EXTRA_MEDIUM_ID, medium.id)
        }

        fun build() = intent
    }

    companion object {
        const val REQUEST_VIEW_MEDIA = 71

        const val EXTRA_MEDIUM_ID = "ch.beekeeper.sdk.ui.activities.ComposerMediumActivity.id"
    }
}
