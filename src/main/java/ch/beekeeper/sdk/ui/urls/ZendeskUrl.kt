/*
 * Handles links whose second path segment is a ticket id. With a performer it hands that id over
 * to open the ticket, and with only a context it restarts the app carrying the link.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler

class ZendeskUrl(result: MatchResult): MatchedInternalUrl(result) {

    /**
     * Recomputed on every read from the match result, using the key that equals the placeholder
     * name in PATH_EXPRESSION.
     */
    val ticketId: String
        get() = result.getMatchedString(PARAM_TICKET_ID)

    override fun execute(context: Context, performer: IntentHandler.Performer) {
        performer.openZendesk(ticketId)
    }

    override fun execute(context: Context) {
        ActivityStackUtil.restartAppWithUrl(context, url)
    }

    companion object {
        const val PATH_EXPRESSION = "/zendesk/<ticket_id>"

        private const val PARAM_TICKET_ID = "ticket_id"
    }
}
