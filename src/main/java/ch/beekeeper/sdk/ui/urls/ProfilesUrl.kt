/*
 * Opens the user directory for a "/profiles" link and seeds the directory's search with the link's
 * "query" parameter.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.activities.UserDirectoryActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

open class ProfilesUrl : MatchedInternalUrl {

    override fun execute(context: Context) {
        val intent = UserDirectoryActivity.IntentBuilder(context)
            .initialSearch(initialSearch)
            .build()

        intent.startActivity(context)
    }

    constructor(result: MatchResult) : super(result)

    /**
     * Empty when the parameter is absent, so "/profiles" gives "" and "/profiles?query=anna" gives
     * "anna".
     */
    val initialSearch: String
        get() = url.getQueryParameter(QUERY_PARAM_QUERY).orEmpty()

    companion object {
        const val PATH_EXPRESSION = "/profiles"

        private const val QUERY_PARAM_QUERY = "query"
    }
}
