/*
 * Handles stream links. With a performer, it resolves the stream path to a local stream id, then
 * opens either a label-filtered stream screen or the streams tab, optionally with the composer.
 * Without a performer, it passes the url to ActivityStackUtil.restartAppWithUrl. realmFactory is
 * filled only by injectDependencies inside the lookup.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity
import ch.beekeeper.sdk.ui.fragments.StreamsFragment
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler
import javax.inject.Inject

class StreamUrl(result: MatchResult) : MatchedInternalUrl(result) {

    @Inject
    lateinit var realmFactory: RealmFactory

    val streamPath: String
        get() = result.getMatchedString(PARAM_STREAM_PATH)

    val label: String
        get() = result.getMatchedString(PARAM_LABEL)

    /**
     * "/streams/general/~new" splits into "streams", "general" and "~new", so index 2 gives true.
     */
    val shouldOpenComposer: Boolean
        get() = url.pathSegments.getOrNull(2) == "~new"

    override fun execute(context: Context, performer: IntentHandler.Performer) {
        // An invalid realm factory or a path with no stored stream ends the call without opening
        // anything.
        val streamId = getStreamByPath(context, streamPath) ?: return

        // An empty label means no filter, and control goes to the tab branch.
        if (label.isNotEmpty()) {
            // A label screen that is already showing is finished before the new one starts.
            val currentActivity = context as? StreamFilteredByLabelActivity
            currentActivity?.finish()

            val intent = StreamFilteredByLabelActivity.IntentBuilder(context, streamId, label).build()
            intent.startActivity(context)
        } else {
            // If the tab holds another fragment, the cast gives null, and neither the stream id
            // nor the composer is set.
            val fragment = performer.switchTab(StreamsFragment::class.java.name) as? StreamsFragment
            fragment?.currentStreamId = streamId

            if (shouldOpenComposer) {
                fragment?.openPostComposerWhenReady()
            }
        }
    }

    private fun getStreamByPath(context: Context, path: String): Int? {
        injectDependencies(context)

        if (!realmFactory.isValid()) {
            return null
        }

        // use closes the Realm after the query. findFirst gives the first stream whose "path"
        // equals the segment, or null.
        realmFactory.createInstance().use { realm ->
            val stream = realm.where(Stream::class.java).equalTo("path", path).findFirst()

            return stream?.id
        }
    }

    override fun execute(context: Context) {
        ActivityStackUtil.restartAppWithUrl(context, url)
    }

    companion object {

        private const val PARAM_STREAM_PATH = "stream_path"
        private const val PARAM_LABEL = "label"

        val PATH_EXPRESSIONS = setOf(
            "/streams/<$PARAM_STREAM_PATH>",
            "/stream/<$PARAM_STREAM_PATH>",
            "/streams/<$PARAM_STREAM_PATH>/~new",
            "/stream/<$PARAM_STREAM_PATH>/~new",
            "/streams/<$PARAM_STREAM_PATH>/labels/<$PARAM_LABEL>",
            "/stream/<$PARAM_STREAM_PATH>/labels/<$PARAM_LABEL>"
        )
    }
}
