/*
 * Shows the user's notifications as a list, with the single NotificationController supplying the
 * items and running the actions, and NotificationAdapter drawing the rows and reporting taps.
 * Tapping a row marks it opened and then follows its link, and tapping an avatar opens that
 * profile. The unread count is reset, and push notifications in the stream category are removed,
 * on each iterator event and on every resume. The menu offers a confirmed "mark all read" and
 * notification settings. Reselecting the tab expands the app bar and scrolls back to the top.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Notification
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.NotificationAdapter
import ch.beekeeper.sdk.ui.controllers.NotificationController
import ch.beekeeper.sdk.ui.controllers.StatusController
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationCategory
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.ToolBarHider
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.getFirstVisiblePosition
import ch.beekeeper.sdk.ui.utils.extensions.scrollToTop
import ch.beekeeper.sdk.ui.utils.extensions.setupForTransparentStatusBar

import com.google.android.material.appbar.AppBarLayout

import javax.inject.Inject

import kotterknife.bindView

class NotificationsFragment : BaseListFragment<Notification>(), TabReselectedListener {

    companion object {
        // From this position on, scrolling back to the top is not animated
        private const val SMOOTH_SCROLL_THRESHOLD = 20
    }

    @Inject
    lateinit var pushNotificationHandler: PushNotificationHandler

    private val appBar: AppBarLayout by bindView(R.id.app_bar)

    /**
     * Created lazily because it needs an attached context; the same instance is returned by
     * createController and also runs the open and mark actions.
     */
    private val notificationController: NotificationController by lazy {
        NotificationController(context!!)
    }

    private val statusController: StatusController by lazy {
        // The status controller is handed to destroyer through own, which returns it.
        destroyer.own(StatusController(context!!))
    }

    /**
     * One instance serves as both the list adapter and the target of the click listeners, so the
     * listeners land on the adapter that is shown.
     */
    private val adapter: NotificationAdapter by lazy {
        NotificationAdapter(context!!, glide)
    }

    override val loadingErrorStringResource = R.string.error_failed_to_load_notifications

    override val layoutResource = R.layout.base_list_with_toolbar_fragment

    override fun createController(): NotificationController = notificationController

    override fun createItems(): ListData<Notification> = notificationController.notifications

    override fun createAdapter(): NotificationAdapter = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every event from iterator resets the count, in addition to the reset in onResume.
        iterator.onNext {
            resetNotifications()
        }
    }

    override fun setupClickListeners() {
        adapter.setItemClickListener { item ->
            notificationController.markOpened(item)
            openNotification(item)
        }

        adapter.setAvatarClickListener { notification ->
            val profile = notification.profile
            // A null or empty profile id opens nothing.
            if (profile?.isNotEmpty() == true) {
                openProfile(profile)
            }
        }
    }

    private fun resetNotifications() {
        statusController.resetNotificationCount()
        // Only the STREAMS category is removed from the system tray.
        pushNotificationHandler.removeNotifications(PushNotificationCategory.STREAMS)
    }

    private fun openNotification(notification: Notification) {
        val context = context!!
        // A notification without a url does nothing; isInApp decides how LinkHandler opens it.
        notification.url?.let { LinkHandler.handle(context, it, inApp = notification.isInApp) }
    }

    private fun openProfile(profileGuid: String) {
        LinkHandler.handle(context!!, "/profiles/$profileGuid")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.title_notifications)

        appBar.setupForTransparentStatusBar()
        appBar.setBackgroundColor(colors.main)

        // The toolbar must exist by now; the hider is tied to viewRestarter.
        viewRestarter.own(ToolBarHider(appBar, toolbar!!))
    }

    override fun onResume() {
        super.onResume()
        resetNotifications()
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        inflateMenu(menu, R.menu.notifications_fragment)
    }

    /**
     * Returns true for the two handled items; others fall through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menubtn_mark_all_read -> {
            showMarkAllOpenedDialog()
            true
        }

        R.id.menubtn_notification_settings -> {
            showNotificationSettings()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    private fun showMarkAllOpenedDialog() {
        AlertDialog.Builder(context!!)
            .setMessage(R.string.warning_confirm_mark_all_read)
            .setPositiveButton(R.string.btn_yes) { _, _ -> markAllOpened() }
            .setNegativeButton(R.string.btn_no, null)
            .showIfPossible()
    }

    private fun markAllOpened() {
        // On success a snackbar confirms; the loading indicator follows the promise, and the base
        // class handles the action promise.
        notificationController.markAllOpened()
            .done {
                showSnackbar(R.string.message_notifications_marked_as_read)
            }
            .attachTo(loadingIndicator)
            .also { handleActionPromise(it) }
    }

    private fun showNotificationSettings() {
        LinkHandler.handle(context!!, "/settings/notifications")
    }

    override fun onTabReselected() {
        appBar.setExpanded(true, true)

        // With no visible position nothing scrolls. If the first visible row is 5, then 5 < 20 and
        // the scroll is smooth; at 30 it jumps straight to the top.
        layoutManager.getFirstVisiblePosition()?.let { firstVisiblePosition ->
            list.scrollToTop(firstVisiblePosition < SMOOTH_SCROLL_THRESHOLD)
        }
    }

    /**
     * Creates a fresh fragment; the fields are filled in later by injection.
     */
    class Builder : FragmentBuilder<NotificationsFragment> {
        override fun build() = NotificationsFragment()
    }

}
