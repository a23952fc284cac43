/*
 * Shows the "More" tab: a collapsible app bar over a scroll view with the current user's avatar,
 * navigation buttons, an optional shifts section and a list of navigation extensions. The
 * controllers are created lazily on first access and handed to destroyer, while view-bound helpers
 * are handed to viewRestarter. onViewCreated wires everything once the layout exists. Buttons
 * route to fixed paths through LinkHandler, and logout goes through a confirmation dialog before
 * the hosting activity is asked to act. Reselecting the tab brings the view back to the top.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.NavigationExtensionController
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.customviews.navigationextensions.NavigationExtensionListView
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.ToolBarHider
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.setupForTransparentStatusBar
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import com.google.android.material.appbar.AppBarLayout

import kotterknife.bindView

internal class MoreFragment: BaseFragment(), TabReselectedListener {

    private val appBar: AppBarLayout by bindView(R.id.app_bar)
    private val scrollView: NestedScrollView by bindView(R.id.scroll_view)
    private val userProfileButton: IconButton by bindView(R.id.drawer_user_profile)
    private val userDirectoryButton: IconButton by bindView(R.id.drawer_user_directory)
    private val operationsSection: View by bindView(R.id.operations_section)
    private val shiftsButton: IconButton by bindView(R.id.button_shifts)
    private val navigationExtensionsList: NavigationExtensionListView by bindView(R.id.navigation_extensions_list)
    private val settingsButton: IconButton by bindView(R.id.drawer_settings)
    private val supportButton: IconButton by bindView(R.id.drawer_support)
    private val logoutButton: IconButton by bindView(R.id.drawer_logout)

    /**
     * Built on first access, which must happen while the fragment is attached because context!!
     * throws when there is no context.
     */
    private val userController: UserController by lazy { destroyer.own(UserController(context!!)) }
    private val navigationExtensionController: NavigationExtensionController by lazy { destroyer.own(NavigationExtensionController(context!!)) }
    /**
     * Reading navigationExtensions or userData is what first creates the matching controller
     * above.
     */
    private val navigationExtensions: ListData<NavigationExtension> by lazy { navigationExtensionController.navigationExtensions }
    private val userData: SingleItemData<User> by lazy { userController.currentUser }

    override val layoutResource: Int = R.layout.more_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.title_more_tab)
        appBar.setupForTransparentStatusBar()
        appBar.setBackgroundColor(colors.main)
        // toolbar!! requires the base fragment to have a toolbar by this point, or this line
        // throws.
        viewRestarter.own(ToolBarHider(appBar, toolbar!!))
        // The feature flag is read once per view creation, so a flag change shows only after the
        // view is rebuilt.
        operationsSection.setVisible(shouldShowOperationsSection())
        viewRestarter.own(navigationExtensionsList)
        navigationExtensionsList.setGlide(glide)
        navigationExtensionsList.setNavigationExtensions(navigationExtensions)
        // The callback given to attach calls updateAvatarView, and the explicit call after it sets
        // the avatar from whatever userData holds now.
        viewRestarter.own(RestarterUtil.attach(userData) { updateAvatarView() })
        updateAvatarView()
        setupClickListeners()
    }

    private fun shouldShowOperationsSection() =
        preferences.featureFlags.isShiftsFeatureEnabled

    private fun updateAvatarView() {
        // With no current user or no avatar this returns early and leaves the button's existing
        // icon unchanged.
        val avatarUrl = userData.item?.avatar ?: return
        userProfileButton.setRoundedIcon(avatarUrl, glide)
    }

    private fun setupClickListeners() {
        userProfileButton.setOnClickListener { openUserProfile() }
        userDirectoryButton.setOnClickListener { openUserDirectory() }
        settingsButton.setOnClickListener { openSettings() }
        shiftsButton.setOnClickListener { openShifts() }
        supportButton.setOnClickListener { openSupport() }
        logoutButton.setOnClickListener { showLogoutDialog() }
    }

    private fun openUserProfile() {
        // Does nothing when there is no current user; for example, profile "abc" opens
        // "/profiles/abc".
        userData.item?.let { LinkHandler.handle(context!!, "/profiles/${it.profile}") }
    }

    private fun openUserDirectory() {
        LinkHandler.handle(context!!, "/profiles")
    }

    private fun openSettings() {
        LinkHandler.handle(context!!, "/settings")
    }

    private fun openShifts() {
        LinkHandler.handle(context!!, "/shifts")
    }

    private fun openSupport() {
        LinkHandler.handle(context!!, "/support")
    }

    private fun showLogoutDialog() {
        // Only the positive button leads to logout; the negative button has a null listener, so it
        // just closes the dialog.
        AlertDialog.Builder(context!!)
            .setMessage(R.string.warning_confirm_logout)
            .setPositiveButton(R.string.btn_logout) { _, _ -> logout() }
            .setNegativeButton(R.string.btn_cancel, null)
            .showIfPossible()
    }

    // The actual logout is delegated to the hosting activity
    private fun logout() {
        // The dialog callback can run after the fragment is detached, hence isAdded; a host that
        // is not a TabHost gets no logout and no error.
        if (isAdded && activity is TabHost) {
            (activity as TabHost).logout()
        }
    }

    /**
     * Both calls animate, first expanding the collapsed app bar and then scrolling the content to
     * its top-left corner.
     */
    override fun onTabReselected() {
        appBar.setExpanded(true, true)
        scrollView.smoothScrollTo(0, 0)
    }

    /**
     * The hosting activity must implement this for the confirmed logout to have any effect.
     */
    internal interface TabHost {

        fun logout()
    }

    /**
     * Creates a plain instance with no arguments, since the fragment needs none.
     */
    internal class Builder: FragmentBuilder<MoreFragment> {

        override fun build(): MoreFragment =
            MoreFragment()
    }
}
