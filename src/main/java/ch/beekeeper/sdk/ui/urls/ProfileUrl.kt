/*
 * Opens a profile screen for a matched profile link. The username comes from the match, and a
 * trailing "~edit" segment decides whether that username is passed on at all.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

open class ProfileUrl : MatchedInternalUrl {

    constructor(result: MatchResult) : super(result)

    val username: String
        get() = result.getMatchedString(PARAM_USERNAME)

    /**
     * Index 2 is the segment after the username, so "/profiles/anna/~edit" gives "~edit" and true,
     * while "/profiles/anna" gives null and false.
     */
    val shouldEdit: Boolean
        get() = url.pathSegments.getOrNull(2) == "~edit"

    override fun execute(context: Context) {
        // In edit mode the builder gets null in place of the username.
        val username = username.takeIf { !shouldEdit }

        val intent = ProfileActivity.IntentBuilder(context, username)
                .build()

        intent.startActivity(context)
    }

    companion object {
        private const val PARAM_USERNAME = "username"

        val PATH_EXPRESSIONS = setOf(
            "/profiles/<$PARAM_USERNAME:[a-zA-Z0-9_]+>",
            "/profiles/<$PARAM_USERNAME:[a-zA-Z0-9_]+>/~edit",
            "/profile/<$PARAM_USERNAME:[a-zA-Z0-9_]+>",
            "/profile/<$PARAM_USERNAME:[a-zA-Z0-9_]+>/~edit"
        )
    }
}
