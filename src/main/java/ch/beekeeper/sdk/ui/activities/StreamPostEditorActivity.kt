/*
 * Hosts the post editor fragment and passes its arguments as intent extras. IntentBuilder writes
 * the stream id, an optional post id and text, and the collected file URIs. buildFragment reads
 * these back and returns null unless both the stream id and the file list are present. A post id
 * of zero, the default when none was set, stands for a new post and also selects the screen name.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.StreamPostEditorFragment

/**
 * Represents the activity presenting a [StreamPostEditorFragment] instance.
 */
class StreamPostEditorActivity : BaseFragmentActivity<StreamPostEditorFragment>() {

    override fun buildFragment(extras: Bundle): StreamPostEditorFragment? {
        // build always writes the file list, even when it is empty, so intents from IntentBuilder
        // pass this check; an intent built without that extra gets no fragment.
        return if (extras.containsKey(EXTRA_STREAM_ID) && extras.containsKey(EXTRA_FILE_URIS)) {
            val streamId = extras.getInt(EXTRA_STREAM_ID)
            // getInt yields 0 when no post id was given, matching the check in getScreenName.
            val postId = extras.getInt(EXTRA_POST_ID)
            val text = extras.getString(EXTRA_TEXT)
            val fileUris = extras.getParcelableArrayList<Uri>(EXTRA_FILE_URIS)

            StreamPostEditorFragment.Builder(streamId, postId)
                    .text(text)
                    .files(fileUris!!)
                    .build()
        } else {
            null
        }
    }

    override fun getScreenName(): String = if (intent.getIntExtra(EXTRA_POST_ID, 0) == 0) "Create Post" else "Edit Post"

    class IntentBuilder(context: Context, streamId: Int) {

        private val intent: Intent = Intent(context, StreamPostEditorActivity::class.java)
        /**
         * URIs are collected here and written only in build, so repeated files calls add to the
         * list rather than replace it.
         */
        private val uris = arrayListOf<Uri>()

        init {
            intent.putExtra(EXTRA_STREAM_ID, streamId)
        }

        fun post(postId: Int): IntentBuilder {
            intent.putExtra(EXTRA_POST_ID, postId)
            return this
        }

        fun text(text: String): IntentBuilder {
            intent.putExtra(EXTRA_TEXT, text)
            return this
        }

        fun files(uris: List<Uri>): IntentBuilder {
            this.uris.addAll(uris)
            return this
        }

        fun build(): Intent {
            intent.putParcelableArrayListExtra(EXTRA_FILE_URIS, uris)
            return intent
        }
    }

    override val transitionOut = R.anim.slide_out_bottom

    override val hasCrossHomeIcon = true

    companion object {
        private const val EXTRA_STREAM_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.streamId"
        private const val EXTRA_POST_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId"
        private const val EXTRA_TEXT = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.text"
        private const val EXTRA_FILE_URIS = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.fileUris"

        val transitionIn = R.anim.slide_in_bottom
    }
}
