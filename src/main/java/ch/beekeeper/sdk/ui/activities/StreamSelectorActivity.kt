/*
 * Shows a StreamSelectorFragment configured from intent extras and sets the screen title from an
 * optional extra. IntentBuilder writes defaults in its initializer (badges shown, read-only
 * streams kept), so its setters only override them and buildFragment finds both booleans set.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.StreamSelectorFragment

class StreamSelectorActivity : BaseFragmentActivity<StreamSelectorFragment>() {

    override val transitionOut = R.anim.slide_out_left
    override val hasCrossHomeIcon = true

    /**
     * getBoolean returns false for an absent key, so an intent not built by IntentBuilder hides
     * badges and keeps read-only streams.
     */
    override fun buildFragment(extras: Bundle): StreamSelectorFragment {
        return StreamSelectorFragment.Builder()
                .showBadges(extras.getBoolean(EXTRA_SHOW_BADGES))
                .excludeReadonly(extras.getBoolean(EXTRAS_EXCLUDE_READONLY))
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any title passed through IntentBuilder.title replaces the default streams title string.
        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getCharSequenceExtra(EXTRA_TITLE)
        } else {
            setTitle(R.string.title_streams)
        }
    }

    @Suppress("unused") // public API
    class IntentBuilder(context: Context) {
        private val intent = Intent(context, StreamSelectorActivity::class.java).apply {
            putExtra(EXTRA_SHOW_BADGES, true)
            putExtra(EXTRAS_EXCLUDE_READONLY, false)
        }

        /**
         * Every setter changes the same Intent and returns this, so calls chain and the last value
         * for a key wins; build returns that same instance.
         */
        fun title(title: CharSequence): IntentBuilder {
            intent.putExtra(EXTRA_TITLE, title)
            return this
        }

        fun badges(visible: Boolean): IntentBuilder {
            intent.putExtra(EXTRA_SHOW_BADGES, visible)
            return this
        }

        fun excludeReadonly(exclude: Boolean): IntentBuilder {
            intent.putExtra(EXTRAS_EXCLUDE_READONLY, exclude)
            return this
        }

        fun build(): Intent = intent
    }

    companion object {
        val transitionIn = R.anim.slide_in_left

        const val RESULT_STREAM_ID = "ch.beekeeper.sdk.ui.activities.StreamSelectorActivity.streamId"

        private const val EXTRA_SHOW_BADGES = "ch.beekeeper.sdk.ui.activities.StreamSelectorActivity.show_badges"
        private const val EXTRA_TITLE = "ch.beekeeper.sdk.ui.activities.StreamSelectorActivity.title"
        private const val EXTRAS_EXCLUDE_READONLY = "ch.beekeeper.sdk.ui.activities.StreamSelectorActivity.exclude_readonly"
    }
}
