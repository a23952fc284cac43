// Stand-in for the app's builder that opened the Zendesk helpdesk (customer support service),
// which can't be had here: written from its callers (SupportActivity, HomeActivity), which chain
// ZendeskBuilder().user(user).config(config).userId(id).show(context). Without the helpdesk it
// opens an e-mail to the tenant's support address from the config, or only logs if there is none.
package ch.beekeeper.sdk.ui.utils.zendesk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import ch.beekeeper.sdk.core.model.ConfigObject
import ch.beekeeper.sdk.core.model.User

class ZendeskBuilder {

    private var user: User? = null
    private var config: ConfigObject? = null
    private var userId: String = ""

    fun user(user: User): ZendeskBuilder = apply { this.user = user }

    fun config(config: ConfigObject): ZendeskBuilder = apply { this.config = config }

    fun userId(userId: String): ZendeskBuilder = apply { this.userId = userId }

    /** Opens a mail app addressed to the tenant's support e-mail, or logs if there is none. */
    fun show(context: Context) {
        val supportEmail = config?.general?.supportEmail.orEmpty().trim()
        if (supportEmail.isEmpty()) {
            Log.i(ZendeskUtils.TAG, "Helpdesk unavailable and no support e-mail configured; nothing shown")
            return
        }

        val tenant = config?.general?.name.orEmpty()
        val subject = if (tenant.isEmpty()) "Support request" else "Support request ($tenant)"
        val body = buildString {
            user?.let { appendLine("Name: ${it.displayName.ifEmpty { it.name }}") }
            user?.email?.takeIf { it.isNotBlank() }?.let { appendLine("E-mail: $it") }
            val id = userId.ifEmpty { user?.id.orEmpty() }
            if (id.isNotEmpty()) appendLine("User ID: $id")
            appendLine()
        }

        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(supportEmail, "@")))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(ZendeskUtils.TAG, "No e-mail app to write to $supportEmail", e)
        }
    }
}
