/*
 * Tracks typing activity in both directions: the current user's own typing is sent out, and other
 * members' typing notifications are collected and published. For outgoing state, onTyping starts
 * notifyIsTyping, which sends a typing=true presence through presenceCallback and re-sends it
 * every RESEND_PERIOD. That loop ends on onTypingStopped, or when stopNotifying fires after
 * TYPING_TIMEOUT with no further onTyping call. For incoming state, onReceiveNotification keeps
 * each other member in membersCurrentlyTyping until a per-user expiry timer fires, and every
 * change emits the current list on typingNotifications. All timers share one DestroyableHandler,
 * which destroy() tears down.
 */
package ch.beekeeper.sdk.ui.utils

import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.dto.TypingNotification
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.ui.utils.tasks.DestroyableHandler
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import me.sargunvohra.lib.ktunits.seconds

class TypingNotificationsManager(
        private val currentUser: SingleItemData<User>,
        private val presenceCallback: (conversationId: String, data: Any) -> Unit
) : Destroyable {

    /**
     * A PublishSubject, so a subscriber receives only lists emitted after it subscribes.
     */
    private val typingNotificationsSubject: PublishSubject<Collection<TypingNotification>> = PublishSubject.create()

    /** Indicates if current user is typing */
    private var isTyping = false

    /**
     * Keyed by userId, and holds the latest notification of each other member still shown as
     * typing.
     */
    private val membersCurrentlyTyping: MutableMap<String, TypingNotification> = mutableMapOf()
    /**
     * Holds one expiry runnable per userId, reused so that removeCallbacks can cancel the exact
     * instance that was posted.
     */
    private val membersToStopTimersMapping: MutableMap<String, Runnable> = mutableMapOf()

    private val notifyIsTyping: Runnable by lazy {
        // Sends typing=true immediately, then reschedules itself every RESEND_PERIOD (1 s) for as
        // long as isTyping stays true.
        Runnable {
            sendNotification(true)
            if (isTyping) {
                handler.postDelayed(notifyIsTyping, RESEND_PERIOD)
            }
        }
    }

    /**
     * Fires TYPING_TIMEOUT (8 s) after the latest onTyping call. It ends the resend loop and sends
     * typing=false.
     */
    private val stopNotifying = Runnable {
        handler.removeCallbacks(notifyIsTyping)
        sendNotification(false)
        isTyping = false
    }

    /** Typing notifications reports stream */
    val typingNotifications: Observable<Collection<TypingNotification>> = typingNotificationsSubject

    /**
     * Handler for running runnables
     */
    private val handler = DestroyableHandler()

    /**
     * Notifies that current user stopped typing in message input
     */
    fun onTypingStopped() {
        isTyping = false
        sendNotification(false)
        handler.removeCallbacks(notifyIsTyping)
        // Also cancels the pending stop timer, so no second typing=false is sent later.
        handler.removeCallbacks(stopNotifying)
    }

    /**
     * Notifies that current user is typing in message input
     */
    fun onTyping() {
        // Each onTyping call pushes the stop back: keystrokes at 0 s and 5 s move the timeout from
        // 8 s to 13 s.
        handler.removeCallbacks(stopNotifying)
        // The loop is started only on the transition into typing, so that repeated keystrokes do
        // not start several self-rescheduling loops.
        if (!isTyping) {
            handler.post(notifyIsTyping)
        }
        handler.postDelayed(stopNotifying, TYPING_TIMEOUT)
        isTyping = true
    }

    /**
     * Handles incoming [TypingNotification] and notifies all listeners
     * @param newNotification
     */
    fun onReceiveNotification(newNotification: TypingNotification) {
        val userId = newNotification.userId

        // Echoes of the current user's own notifications are dropped.
        if (isCurrentUser(userId)) {
            return
        }

        if (newNotification.isTyping) {
            membersCurrentlyTyping[userId] = newNotification
            val runnable: Runnable
            // An existing timer is cancelled and posted again, so a member stays listed
            // NOTIFICATION_TIMEOUT after their latest typing=true; notifications at 0 s and 4 s
            // remove them at 10 s.
            if (membersToStopTimersMapping.containsKey(userId)) {
                runnable = membersToStopTimersMapping[userId]!!
                handler.removeCallbacks(runnable)
            } else {
                runnable = otherMemberStoppedCallback(userId)
                membersToStopTimersMapping[userId] = runnable
            }
            handler.postDelayed(runnable, NOTIFICATION_TIMEOUT)
        } else {
            // A typing=false notification removes the member at once and drops their timer.
            membersCurrentlyTyping.remove(userId)
            handler.removeCallbacks(membersToStopTimersMapping.remove(userId))
        }

        updateTypingNotificationIndicator()
    }

    private fun otherMemberStoppedCallback(userId: String): Runnable {
        return Runnable {
            membersToStopTimersMapping.remove(userId)
            membersCurrentlyTyping.remove(userId)
            updateTypingNotificationIndicator()
        }
    }

    private fun isCurrentUser(userId: String): Boolean {
        // When no current user is loaded, no id counts as the current user.
        val user = currentUser.item ?: return false
        return user.id == userId
    }

    private fun updateTypingNotificationIndicator() {
        handler.post {
            // The values are copied inside the posted block, so the emitted list is a snapshot
            // from when the block runs. Subscribers receive it on the handler's thread.
            typingNotificationsSubject.onNext(membersCurrentlyTyping.values.toList())
        }
    }

    private fun sendNotification(isTyping: Boolean) {
        // Nothing is sent while no current user is available.
        val user = currentUser.item ?: return
        val notification = TypingNotification(user.id, user.displayName, user.profile, isTyping)
        // The user's own id is passed as the callback's first argument.
        presenceCallback.invoke(user.id, notification)
    }

    override fun destroy() {
        handler.destroy()
    }

    companion object {
        /**
         * Peers resend every 1 s and expire here after 6 s without a refresh, so several missed
         * notifications can pass before an indicator drops.
         */
        private val TYPING_TIMEOUT = 8.seconds
        private val NOTIFICATION_TIMEOUT = 6.seconds
        private val RESEND_PERIOD = 1.seconds
    }

}
