// Stand-in for the app's wrapper around the Zendesk helpdesk (customer support service), which
// can't be had here: written from its callers (BeekeeperApplication, SupportActivity,
// HomeActivity). It keeps the helpdesk state locally: whether it was set up and which user
// identity was registered. Tickets can't be shown without the helpdesk, so showTicket only logs.
package ch.beekeeper.sdk.ui.utils.zendesk

import android.content.Context
import android.util.Log
import ch.beekeeper.sdk.core.model.User
import io.reactivex.Completable

object ZendeskUtils {

    internal const val TAG = "Zendesk"

    /** The helpdesk identity made from a user's data and the tenant they belong to. */
    internal data class Identity(val externalId: String, val name: String, val email: String?)

    @Volatile
    private var initialized = false

    @Volatile
    private var identity: Identity? = null

    /** Sets the helpdesk up once for the app; later calls change nothing. */
    fun initZendesk(context: Context) {
        if (!initialized) {
            initialized = true
            Log.i(TAG, "Helpdesk set up for ${context.packageName} (local stand-in, no service)")
        }
    }

    /**
     * Records the helpdesk identity of [user] in tenant [domainName] when subscribed. The user's
     * fields are read now, on the calling thread. Fails if initZendesk was never called.
     */
    fun registerUser(user: User, domainName: String): Completable {
        val newIdentity = Identity(
            externalId = "$domainName/${user.id}",
            name = user.displayName.ifEmpty { user.name },
            email = user.email?.takeIf { it.isNotBlank() }
        )
        return Completable.fromAction {
            check(initialized) { "ZendeskUtils.initZendesk was not called" }
            identity = newIdentity
        }
    }

    /** The helpdesk can't show ticket [ticketId] here, so this only logs the request. */
    fun showTicket(context: Context, user: User, ticketId: String) {
        val registered = identity?.externalId ?: "unregistered"
        Log.i(TAG, "Helpdesk unavailable: ticket $ticketId of user ${user.id} ($registered) not shown in ${context.packageName}")
    }
}
