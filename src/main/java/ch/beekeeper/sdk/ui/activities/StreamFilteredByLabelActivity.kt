/*
 * Shows StreamFragment for one stream, restricted by a label, and uses that label as the screen
 * title. Both the stream id and the label arrive as extras written by IntentBuilder. buildFragment
 * returns no fragment unless both extras are present.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.StreamFragment
import ch.beekeeper.sdk.ui.utils.extensions.color

class StreamFilteredByLabelActivity : BaseFragmentActivity<StreamFragment>() {

    /**
     * Set from the intent in onCreate and again from the extras in buildFragment.
     */
    private var label: String? = null

    override val transitionOut = R.anim.slide_out_right

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseView?.setBackgroundColor(color(R.color.background))
        label = intent.getStringExtra(EXTRA_LABEL)
        // A missing label gives an empty title.
        setTitle(label ?: "")
    }

    override fun buildFragment(extras: Bundle): StreamFragment? {
        // Both extras are required; if either is missing, null is returned and the base activity
        // handles the absent fragment.
        if (extras.containsKey(EXTRA_STREAM_ID) && extras.containsKey(EXTRA_LABEL)) {
            val streamId = extras.getInt(EXTRA_STREAM_ID)
            label = extras.getString(EXTRA_LABEL)

            return StreamFragment.Builder(streamId)
                    .label(label)
                    .build()
        }
        return null
    }

    class IntentBuilder(context: Context, streamId: Int, label: String) {

        private val intent = Intent(context, StreamFilteredByLabelActivity::class.java).apply {
            putExtra(EXTRA_STREAM_ID, streamId)
            putExtra(EXTRA_LABEL, label)
        }

        fun build() = intent
    }

    companion object {

        private const val EXTRA_STREAM_ID = "ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity.streamId"
        private const val EXTRA_LABEL = "ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity.label"

        /**
         * Enter animation for callers to apply; transitionOut is its exit counterpart.
         */
        val transitionIn = R.anim.slide_in_right
    }
}
