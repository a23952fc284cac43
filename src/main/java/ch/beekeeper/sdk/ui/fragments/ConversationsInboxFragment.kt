/*
 * Shows the inbox list of conversations under an app bar that collapses with the list. It has a
 * floating button and menu items that open the new-conversation, archive or search links through
 * LinkHandler. The button's icon depends on the bulk action toolbar state and the chat-creation
 * feature flag. It is refreshed when the view is created and each time the bulk toolbar turns on
 * or off. Reselecting the tab expands the app bar and scrolls the list to the top. Resuming clears
 * conversation push notifications unless a new activity is starting.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.Activity
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationCategory
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.ToolBarHider
import ch.beekeeper.sdk.ui.utils.extensions.getFirstVisiblePosition
import ch.beekeeper.sdk.ui.utils.extensions.scrollToTop
import ch.beekeeper.sdk.ui.utils.extensions.setupForTransparentStatusBar
import com.google.android.material.appbar.AppBarLayout
import javax.inject.Inject
import kotterknife.bindView

/**
 * Fragment that displays conversations in the Inbox
 */
class ConversationsInboxFragment : ConversationsFragment(), TabReselectedListener {

    /**
     * Set by the inject adapter before the fragment is used, and read only in onResume.
     */
    @Inject
    lateinit var pushNotificationHandler: PushNotificationHandler

    private val appBar: AppBarLayout by bindView(R.id.app_bar)
    private val floatingActionButton: ThemedFloatingActionButton by bindView(R.id.floating_action_button)

    override val layoutResource: Int
        get() = R.layout.base_list_with_toolbar_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once for each creation of the fragment, before any view exists.
        conversationController.fixSentMessages()
    }

    /**
     * Called when bulk selection starts, so the button update below clears the icon.
     */
    override fun onBulkActionToolbarEnabled(menu: Menu?) {
        updateFloatingActionButton()
        menu?.findItem(R.id.menubtn_archive)?.isVisible = true
        menu?.findItem(R.id.menubtn_unarchive)?.isVisible = false
    }

    override fun onBulkActionToolbarDisabled() {
        // Posting defers the update until after the current callback returns, so the button reads
        // the toolbar state at that later time.
        handler.post {
            updateFloatingActionButton()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBar.setupForTransparentStatusBar()
        appBar.setBackgroundColor(colors.main)
        // toolbar!! requires the layout to supply a toolbar; a missing one throws here.
        viewRestarter.own(ToolBarHider(appBar, toolbar!!))
        setTitle(R.string.title_private_messages)
        floatingActionButton.setOnClickListener {
            createNewConversation()
        }

        updateFloatingActionButton()
    }

    private fun createNewConversation() {
        LinkHandler.handle(context!!, "/conversations/~new")
    }

    private fun updateFloatingActionButton() {
        // Skips the update when there is no view, because views bound with bindView can only be
        // looked up in a created view.
        if (isViewCreated) {
            // With the bulk toolbar off and the flag on, the add icon is shown; if either
            // condition fails, for example the toolbar is on, clear() removes it.
            if (!bulkActionToolbar.isEnabled && preferences.featureFlags.isChatCreationEnabled) {
                floatingActionButton.setImageResource(R.drawable.ic_add_message_black_24dp)
            } else {
                floatingActionButton.clear()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        if (preferences.featureFlags.isExternalSearchEnabled) {
            inflateMenu(menu, R.menu.conversations_fragment_with_search)
        } else {
            inflateMenu(menu, R.menu.conversations_fragment)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handled items return true to consume the click; any other item falls through to the
        // superclass.
        return when (item.itemId) {
            R.id.menubtn_show_archive -> {
                openArchive()
                true
            }
            R.id.menubtn_search -> {
                openSearch()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openArchive() {
        LinkHandler.handle(context!!, "/conversations?folder=archive")
    }

    private fun openSearch() {
        LinkHandler.handle(context!!, "/search?scope=conversation")
    }

    override fun onTabReselected() {
        appBar.setExpanded(true, true)
        // If the first visible position is 5, then 5 < 20 and the list scrolls smoothly; at 50 it
        // jumps. A null position skips scrolling.
        layoutManager.getFirstVisiblePosition()?.let {
            list.scrollToTop(it < SMOOTH_SCROLL_THRESHOLD)
        }
    }

    override fun onResume() {
        super.onResume()
        val currentActivity = activity
        // A host that is not this SDK's Activity always clears notifications; an SDK Activity
        // clears them only when it is not starting a new activity.
        if (currentActivity !is Activity || !currentActivity.isNewActivityStarting) {
            pushNotificationHandler.removeNotifications(PushNotificationCategory.CONVERSATIONS)
        }
    }

    /**
     * Returns a bare instance; fields are injected separately.
     */
    class Builder : FragmentBuilder<ConversationsInboxFragment> {
        override fun build(): ConversationsInboxFragment {
            return ConversationsInboxFragment()
        }
    }

    companion object {
        private const val SMOOTH_SCROLL_THRESHOLD = 20  // Below this position the list scrolls smoothly to the top
    }
}
