/*
 * Handles the dismiss broadcast for a single notification by asking the injected handler to remove
 * notifications with the matching id. getDismissIntent builds the explicit intent carrying the
 * action and the id extra, which onReceive reads back.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logDebug

import javax.inject.Inject

internal class PushNotificationDismissReceiver : BroadcastReceiver() {

    @Inject
    lateinit var pushNotificationHandler: PushNotificationHandler

    override fun onReceive(context: Context, intent: Intent) {
        // Injection must run before the handler is used; reading the lateinit field before that
        // would throw.
        injectDependencies(context)

        // A missing extra gives 0, which is also the DTO's default notificationId. The predicate
        // then matches notifications whose id is 0.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)

        logDebug("Dismissing push notification $notificationId")
        pushNotificationHandler.removeNotifications { it.notificationId == notificationId }
    }

    companion object {
        const val ACTION_DISMISS = "ch.beekeeper.sdk.ui.dismiss_pushnotification"

        const val EXTRA_NOTIFICATION_ID = "ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver.notificationId"

        fun getDismissIntent(context: Context, notificationId: Int): Intent =
            Intent(context, PushNotificationDismissReceiver::class.java).apply {
                action = ACTION_DISMISS
                putExtra(EXTRA_NOTIFICATION_ID, notificationId)
            }

    }
}
