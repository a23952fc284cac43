/*
 * Runs the details screen for one group chat: its name, avatar, mute state and paged member list,
 * plus admin-only actions. onCreate reads the conversation id from the extras, binds lazy
 * controller-backed data for the conversation and its members, and registers listeners so that any
 * change re-renders the views and rebuilds the options menu. Admin rights come from the user's own
 * member entry, or else from a conversation flag, and gate adding, renaming, avatar changes, role
 * changes and removals. An avatar change runs through permission, file picker, view-model upload
 * and then a group image request, while other mutations share one loading indicator through
 * handlePromise.
 */
package ch.beekeeper.sdk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.RealmSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.ConversationMember
import ch.beekeeper.sdk.core.model.ConversationMemberUser
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.ConversationMemberAdapter
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.EndlessScrollListener
import ch.beekeeper.sdk.ui.controllers.ConversationController
import ch.beekeeper.sdk.ui.controllers.DataIteratorWithLoadingIndicator
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.dialogs.ConversationDialogs
import ch.beekeeper.sdk.ui.dialogs.MenuDialogBuilder
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.ErrorHandler
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.PermissionManager
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.bindViewModelOf
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.observe
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.viewmodels.GroupConversationDetailsViewModel
import java.util.Date
import kotterknife.bindView
import org.jdeferred.Promise

class GroupConversationDetailsActivity : BaseActivity() {

    companion object {

        /**
         * Result code that leaveChat sets just before finishing, so the starting screen can tell
         * that the user left the chat.
         */
        const val EVENT_LEFT_CHAT = 32

        val transitionIn: Int = R.anim.slide_in_right

        /**
         * Extras key written only by IntentBuilder; onCreate finishes at once when it is absent.
         */
        private const val EXTRA_CONVERSATION_ID =
            "ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity.conversationId"

        /**
         * Request codes for startActivityForResult: picture selection is started by
         * openPictureChangeDialog and matched in onActivityResult, and user selection is started
         * by openUserSelection.
         */
        private const val RESULT_PICTURE_SELECTION = 83
        private const val RESULT_USER_SELECTION = 84
        /**
         * Passed to EndlessScrollListener together with memberIterator and layoutManager to decide
         * when more members are fetched.
         */
        private const val MEMBER_FETCH_MORE_THRESHOLD = 5

    }

    override val transitionOut: Int = R.anim.slide_out_right

    /**
     * Lazy so it is read only after onCreate has confirmed the key exists; Bundle.getInt would
     * otherwise yield 0.
     */
    private val conversationId by lazy { extras.getInt(EXTRA_CONVERSATION_ID) }

    private val viewModel by bindViewModelOf(GroupConversationDetailsViewModel::class.java)

    /**
     * The controller is passed through destroyer.own, and the returned value is what every data
     * call and mutation here uses.
     */
    private val conversationController by lazy {
        destroyer.own(ConversationController(context))
    }

    private val conversationData by lazy { conversationController.getConversation(conversationId) }

    /**
     * Backs the adapter, hasAdminRights, getUsernames and memberIterator, so all of them see the
     * same, growing member collection.
     */
    private val conversationMembers by lazy {
        conversationController.getConversationMembers(conversationId)
    }

    /**
     * Owned by restarter; its header and footer views are set later, in onCreate and in the
     * list-loading listener.
     */
    private val conversationMemberAdapter by lazy {
        restarter.own(ConversationMemberAdapter(glide))
            .apply { setItems(conversationMembers) }
    }

    /**
     * Throws if any member has no user. The result is counted against the group size limit and
     * passed as the preselection to the add-user screen.
     */
    private fun getUsernames() = conversationMembers.map { it.user!!.name }

    /**
     * Drives the top progress bar, both for the initial refreshes and for every mutation that goes
     * through handlePromise.
     */
    private val loadingIndicator = LoadingIndicator()

    /**
     * Tracks only the group image change request; each change re-runs updateAvatar to toggle the
     * avatar spinner.
     */
    private val avatarLoadingIndicator = LoadingIndicator()

    /**
     * Fed by memberIterator while member pages load; it shows or hides the list footer.
     */
    private val listLoadingIndicator = LoadingIndicator()

    private val layoutManager by lazy { NPALinearLayoutManager(context) }

    /**
     * These header views are assigned in onCreate from the inflated header, so touching them
     * earlier throws.
     */
    private lateinit var avatarView: AvatarView

    private lateinit var notificationSettingsButton: IconButton

    private lateinit var leaveButton: IconButton

    private lateinit var addButton: IconButton

    private val progressBar: ThemedSmoothProgressBar by bindView(R.id.progress_bar)

    private val memberList: RecyclerView by bindView(R.id.beekeeper_group_conversation_members)

    private lateinit var avatarProgress: ProgressBar

    /**
     * Pages conversationMembers through the controller. reset() reloads from the start in
     * onCreate, and the scroll listener asks it for more.
     */
    private val memberIterator by lazy {
        DataIteratorWithLoadingIndicator(
            conversationController,
            conversationMembers,
            listLoadingIndicator
        )
    }

    /**
     * Permission results reach it through onRequestPermissionsResult and come back out through
     * permissionResponses.
     */
    private val permissionManager = PermissionManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Has to run before any lazy data is touched, because conversationId and everything built
        // on it read this extra.
        if (!extras.containsKey(EXTRA_CONVERSATION_ID)) {
            finish()
            return
        }

        setContentView(R.layout.group_conversation_details_activity)

        // Inflated with baseView only for layout params and not attached, since the adapter places
        // it as the list header.
        val header = layoutInflater.inflate(R.layout.group_conversation_details_header, baseView, false)

        conversationMemberAdapter.headerView = header

        avatarView = header.findViewById(R.id.beekeeper_group_avatar)
        avatarProgress = header.findViewById(R.id.beekeeper_group_avatar_progress)

        notificationSettingsButton = header.findViewById(R.id.beekeeper_group_notification_settings)
        leaveButton = header.findViewById(R.id.beekeeper_group_leave)
        addButton = header.findViewById(R.id.beekeeper_group_add_member)

        addButton.setMainTextColor(colors.link)
        addButton.setIconColor(colors.link)

        memberList.layoutManager = layoutManager
        memberList.adapter = conversationMemberAdapter

        // Both the avatar tap and the avatar menu item request permissions; only a granted
        // response opens the picker.
        restarter.own(RestarterUtil.attach(permissionManager.permissionResponses) { permissionsResponse ->
            if (permissionsResponse.isGranted) {
                openPictureChangeDialog()
            }
        })

        setupLoadingIndicators()

        // When the conversation no longer resolves to an item, the screen closes. Otherwise the
        // name, mute state, avatar and admin-only menu are refreshed.
        restarter.own(RestarterUtil.attach(conversationData) {
            if (conversationData.item == null) {
                finish()
            } else {
                updateViews()
                updateAvatar()
                invalidateOptionsMenu() // Required to show or hide certain menu items based on the user role
            }
        })

        // A member change can change the user's own admin flag, which controls the add button and
        // the menu.
        restarter.own(RestarterUtil.attach(conversationMembers) { _ ->
            updateViews()
            invalidateOptionsMenu() // Required to show or hide certain menu items based on the user role
        })

        // Failures go to the error handler only on the loader's first attempt (retry count 0).
        // Retries stay silent.
        restarter.own(DataLoader(context) { retryCount ->
            conversationController.shouldUpdate(conversationData).onTrue {
                // Runs only when shouldUpdate reports the cached conversation as due for an
                // update.
                conversationController.update(conversationData)
                    .fail { e -> if (retryCount == 0) errorHandler.handle(e) }
                    .attachTo(loadingIndicator)
            }
        })

        restarter.own(DataLoader(context) { retryCount ->
            conversationController.shouldUpdate(conversationMembers).onTrue {
                // Reloads members from the first page through the iterator, so the list footer
                // also shows; the top bar shows through loadingIndicator.
                memberIterator.reset()
                    .fail { e -> if (retryCount == 0) errorHandler.handle(e) }
                    .attachTo(loadingIndicator)
            }
        })

        // These run after the header views are bound. The final updateViews renders whatever data
        // is already cached before any listener fires.
        setupOnClickHandlers()
        setupScrollListener()
        setupAvatar()
        updateViews()
    }

    private fun setupLoadingIndicators() {
        // The progress bar binding is owned by destroyer, unlike the restarter-owned listeners
        // around it.
        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator))

        // While a page loads, a freshly inflated footer is set on the adapter; null removes it
        // again.
        restarter.own(RestarterUtil.attach(listLoadingIndicator.onChanged) { isLoading ->
            conversationMemberAdapter.footerView =
                if (isLoading) layoutInflater.inflate(R.layout.group_conversation_details_footer, baseView, false) else null
        })

        restarter.own(RestarterUtil.attach(avatarLoadingIndicator.onChanged) {
            updateAvatar()
        })
    }

    private fun setupOnClickHandlers() {
        // Non-admins can tap the avatar with no effect; admins go on to the camera and storage
        // permission request.
        avatarView.setOnClickListener {
            if (hasAdminRights()) {
                permissionManager.requestCameraAndStorage(this)
            }
        }

        notificationSettingsButton.setOnClickListener {
            showNotificationSettingsDialog()
        }

        leaveButton.setOnClickListener {
            showLeaveDialog()
        }

        addButton.setOnClickListener {
            openUserSelection()
        }

        // The plain member is wrapped as SingleItemData so the menu actions read it lazily through
        // .item.
        conversationMemberAdapter.onItemClickListener = { conversationMember: ConversationMember ->
            onConversationMemberClicked(RealmSingleItemData<ConversationMember>(conversationMember))
        }

        // toolbarTitle may be null; openRenameDialog itself checks admin rights.
        toolbarTitle?.setOnClickListener {
            openRenameDialog()
        }
    }

    /**
     * The user's own member entry decides through isChatAdmin. If that entry is not loaded yet,
     * for example when the member list is empty, the conversation's isAdmin flag is used, and
     * false when that is also unknown.
     */
    private fun hasAdminRights(): Boolean {
        val conversationMember = conversationMembers.firstOrNull { conversationMember ->
            conversationMember.user?.id == authenticationManager.user?.id
        }

        if (conversationMember != null) {
            return conversationMember.isChatAdmin
        }

        return conversationData.item?.isAdmin ?: false
    }

    private fun openUserSelection() {
        // Silently ignored for non-admins or signed-out sessions.
        if (!hasAdminRights() || !isAuthenticated) {
            return
        }

        val existingMembers = getUsernames()
        val maxUsers = preferences.config.maxUsersInGroupChat

        // Example: with maxUsersInGroupChat 50 and 50 loaded members, a snackbar with the
        // formatted limit is shown and the add-user screen is not opened.
        if (existingMembers.size >= maxUsers) {
            val errorMessage = StringFormatter.format(
                getString(R.string.error_max_group_members_reached),
                maxUsers
            )
            showSnackbar(errorMessage)

            return
        }

        val intent = GroupConversationAddUserActivity.IntentBuilder(context, conversationId)
            .selected(existingMembers)
            .build()

        startActivityForResult(intent, RESULT_USER_SELECTION)
    }

    private fun showNotificationSettingsDialog() {
        // Each emitted mute setting is applied with its hours; the subscription is owned by
        // destroyer.
        ConversationDialogs.showNotificationSettingsDialog(context, conversationData)
            .subscribe { muteSettings -> muteConversation(muteSettings.hours) }
            .ownedBy(destroyer)
    }

    private fun muteConversation(hours: Long) {
        val promise = conversationController.mute(conversationId, hours)

        // Zero hours means unmute, which selects the error text and analytics event. Analytics is
        // tracked at once, before the request result is known.
        if (hours == 0L) {
            handlePromise(promise, R.string.error_failed_to_unmute_group)
            analytics.trackConversationUnmuted(conversationId)
        } else {
            handlePromise(promise, R.string.error_failed_to_mute_group)
            analytics.trackConversationMuted(conversationId, hours)
        }
    }

    private fun showLeaveDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.btn_leave_chat)
            .setMessage(R.string.warning_confirm_leave_chat)
            .setPositiveButton(R.string.btn_yes) { _, _ -> leaveChat() }
            .setNegativeButton(R.string.btn_no, null)
            .showIfPossible()
    }

    private fun leaveChat() {
        // done runs only on success: it tracks the event, sets EVENT_LEFT_CHAT and closes.
        // handlePromise adds the failure message.
        handlePromise(
            conversationController.leave(conversationId).done { _ ->
                analytics.trackConversationLeft(conversationId)
                setResult(EVENT_LEFT_CHAT)
                finish()
            }.handleBlocking(this),
            R.string.error_failed_to_leave_group
        )
    }

    /**
     * Shows failures through ErrorHandler with the given message, ignoring offline errors, and
     * shows the shared top progress bar while the request runs.
     */
    private fun handlePromise(promise: Promise<*, BeekeeperServiceException, *>, errorMessageId: Int) {
        promise
            .fail { exception ->
                errorHandler.handle(
                    ErrorHandler.Builder(exception).message(errorMessageId).ignoreOffline()
                )
            }
            .attachTo(loadingIndicator)
    }

    private fun setupScrollListener() {
        // The listener is owned by destroyer, and its attachment to memberList is owned by
        // restarter.
        val listener = destroyer.own(
            EndlessScrollListener(memberIterator, layoutManager, MEMBER_FETCH_MORE_THRESHOLD)
        )

        restarter.own(RestarterUtil.attach(memberList, listener))
    }

    private fun setupAvatar() {
        // The id is set by uploadPicture and cleared when a group image change fails. A non-null
        // id loads that upload's data into avatarUpload.
        viewModel.avatarFileUploadId.observe(this) { id ->
            if (id != null) {
                viewModel.avatarUpload.setData(viewModel.getFileUploadData(id))
            }
        }

        // Each upload state change re-renders the avatar, which is also where a finished upload is
        // turned into a group image change.
        viewModel.avatarUpload.observe(this) { updateAvatar() }
    }

    private fun updateViews() {
        // The add-member button is visible only to admins, and each data change re-evaluates it.
        addButton.setVisible(hasAdminRights())

        conversationData.item?.let { conversation ->
            updateMutedState(conversation)
            title = conversation.name
        }
    }

    private fun updateAvatar() {
        // A locally picked file's originalUri takes priority over the server avatar, so the chosen
        // picture shows while it uploads.
        val upload = viewModel.avatarUpload.item

        if (upload?.originalUri != null) {
            avatarView.setAvatarUrl(upload.originalUri, glide)
        } else {
            avatarView.setAvatarUrl(conversationData.item?.avatar, glide)
        }

        // The spinner stays visible while either the upload or the group image request is running.
        val isAvatarInProgress = viewModel.isUploadInProgress || avatarLoadingIndicator.isInProgress
        avatarProgress.setVisible(isAvatarInProgress)
        avatarView.inProgress = isAvatarInProgress

        if (viewModel.checkForAvatarUploadError()) {
            showSnackbar(R.string.error_failed_to_change_group_picture)
        }

        // A non-null medium from the view model is sent as the new group image.
        viewModel.checkForNewAvatar()?.let { medium ->
            changeGroupAvatar(medium)
        }
    }

    private fun updateMutedState(conversation: Conversation) {
        if (conversation.isMuted) {
            // Assumes mutedUntil is set whenever isMuted is true. Example: muted until two hours
            // from now gives 7,200,000 ms, formatted into the label text.
            val muteDuration = conversation.mutedUntil!!.time - Date().time
            val formattedDuration = StringFormatter.format(
                getString(R.string.label_muted_for_x),
                DateUtils.getFormattedInterval(context, muteDuration)
            )

            notificationSettingsButton.subText = formattedDuration
            notificationSettingsButton.setIcon(R.drawable.ic_notifications_off_black_24dp)
        } else {
            notificationSettingsButton.setSubtext(R.string.label_group_conversation_notifications_active)
            notificationSettingsButton.setIcon(R.drawable.ic_notifications_black_24dp)
        }
    }

    private fun onConversationMemberClicked(conversationMemberData: SingleItemData<ConversationMember>) {
        // The menu is skipped entirely when the member has no user id or display name.
        val userId = conversationMemberData.item?.user?.id ?: return
        val username = conversationMemberData.item?.user?.displayName ?: return

        val ownUserId = authenticationManager.user?.id
        val isOwnUser = ownUserId == userId

        // Each let either adds an entry or passes the builder on. Others get send message,
        // profile, a make/unmake-admin entry chosen by their current role when the viewer is
        // admin, and remove. The user's own entry gets only profile.
        MenuDialogBuilder(context)

            .let { builder ->
                if (isOwnUser.not()) {
                    builder.addEntry(R.string.btn_send_message) {
                        conversationMemberData.item?.user?.let { openConversationWith(it) }
                    }
                } else {
                    builder
                }
            }

            .addEntry(R.string.btn_show_profile) {
                conversationMemberData.item?.user?.let { showProfileOf(it) }
            }

            .let { builder ->
                val item = conversationMemberData.item
                if (hasAdminRights() && isOwnUser.not() && item != null && item.isChatAdmin) {
                    builder.addEntry(R.string.btn_unmake_admin) {
                        conversationMemberData.item?.user?.let { unmakeUserAdmin(it) }
                    }
                } else {
                    builder
                }
            }

            .let { builder ->
                val item = conversationMemberData.item
                if (hasAdminRights() && isOwnUser.not() && item != null && !item.isChatAdmin) {
                    builder.addEntry(R.string.btn_make_admin) {
                        conversationMemberData.item?.user?.let { makeUserAdmin(it) }
                    }
                } else {
                    builder
                }
            }

            .let { builder ->
                if (hasAdminRights() && isOwnUser.not()) {
                    builder.addEntry(R.string.btn_remove_from_chat) {
                        conversationMemberData.item?.user?.let { removeUserFromGroup(it) }
                    }
                } else {
                    builder
                }
            }

            .setTitle(username.wrapEmojis(context))
            .showIfPossible()
    }

    private fun openConversationWith(user: ConversationMemberUser) {
        analytics.trackConversationCreatedWithUserId(user.id)
        // Both links are built from the user's profile field and resolved by LinkHandler.
        LinkHandler.handle(context, "/message/new/${user.profile}")
    }

    private fun showProfileOf(user: ConversationMemberUser) {
        LinkHandler.handle(context, "/profiles/${user.profile}")
    }

    /**
     * Role strings sent to the server: "admin" here, "member" in unmakeUserAdmin.
     */
    private fun makeUserAdmin(user: ConversationMemberUser) {
        analytics.trackChatMakeAdmin(user.id, conversationId)
        handlePromise(
            conversationController.setConversationMemberRole(conversationId, user.id, "admin"),
            R.string.error_failed_to_make_admin
        )
    }

    private fun unmakeUserAdmin(user: ConversationMemberUser) {
        analytics.trackChatRevokeAdmin(user.id, conversationId)
        handlePromise(
            conversationController.setConversationMemberRole(conversationId, user.id, "member"),
            R.string.error_failed_to_unmake_admin
        )
    }

    /**
     * Analytics is recorded before the request; a failure only shows the error message.
     */
    private fun removeUserFromGroup(user: ConversationMemberUser) {
        analytics.trackChatMemberRemoved(user.id, conversationId)
        handlePromise(
            conversationController.removeFromGroup(conversationId, user.id),
            R.string.error_failed_to_remove_group_user
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The admin menu holds the avatar and rename items; invalidateOptionsMenu after data
        // changes re-runs this check.
        if (hasAdminRights()) {
            inflateMenu(menu, R.menu.group_conversation_details_activity)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Goes through the same permission path as an avatar tap.
            R.id.menubtn_change_group_avatar -> permissionManager.requestCameraAndStorage(this)
            R.id.menubtn_rename_group -> openRenameDialog()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    private fun openRenameDialog() {
        if (!hasAdminRights()) {
            return
        }

        // Inflated with no parent because the dialog supplies the container.
        val view = layoutInflater.inflate(R.layout.group_conversation_rename_dialog, null)
        val nameEditText = view.findViewById<EditText>(R.id.beekeeper_group_conversation_rename_textbox)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setTitle(R.string.title_rename_chat)
            .setMessage(R.string.label_rename_chat)
            .setPositiveButton(R.string.btn_rename, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()

        // Buttons are rewired after showing because AlertDialog's own handlers dismiss the dialog.
        // This lets an empty name show an error and keep the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (nameEditText.text.isEmpty()) {
                    nameEditText.error = getString(R.string.error_enter_group_name)
                    return@setOnClickListener
                }

                hideSoftKeyboard()
                dialog.dismiss()

                // The rename request starts only after the keyboard is hidden and the dialog is
                // dismissed.
                handlePromise(conversationController.rename(conversationId, nameEditText.text.toString()),
                    R.string.error_failed_to_rename_group)
            }

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                hideSoftKeyboard()
                dialog.dismiss()
            }
        }

        dialog.showIfPossible()

        // Throws if the conversation or its name is null; the text is filled in after the dialog
        // is shown.
        val conversationName = conversationData.item!!.name!!
        nameEditText.setText(conversationName)

        nameEditText.requestFocus()

        // Ensures the keyboard is shown
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun openPictureChangeDialog() {
        // A single file, with camera capture offered.
        startActivityForResult(
            FilePickerIntent.Builder(context)
                .title(R.string.title_select_picture)
                .includeCamera(true)
                .multiple(false).build(),
            RESULT_PICTURE_SELECTION
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == RESULT_PICTURE_SELECTION) {
            // Only the first returned file is uploaded; an empty result shows the upload error.
            val files = FilePickerIntent.Parser().getFiles(context, data)

            if (files.isEmpty()) {
                showSnackbar(R.string.error_group_chat_image_upload_failed)
                return
            }

            uploadPicture(files[0])
        }
    }

    private fun uploadPicture(file: Uri) {
        // Setting the id triggers the observer in setupAvatar, which loads the upload data and
        // leads to updateAvatar.
        viewModel.createGroupChatAvatarUpload(file).done { id ->
            viewModel.avatarFileUploadId.value = id
        }
    }

    private fun changeGroupAvatar(medium: Medium) {
        conversationController
            .changeGroupImage(conversationId, medium.id)
            .fail { exception ->
                errorHandler.handle(exception, R.string.error_failed_to_change_group_picture)
                // Clearing the id after a failed image change makes the setupAvatar observer skip
                // loading upload data.
                viewModel.avatarFileUploadId.value = null
            }
            .attachTo(avatarLoadingIndicator)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands results to PermissionManager, which publishes them to the permissionResponses
        // stream observed in onCreate.
        permissionManager.handle(requestCode, permissions, grantResults)
    }

    /**
     * Builds the launch Intent and stores the id under the private extras key that onCreate
     * requires.
     */
    class IntentBuilder(context: Context, conversationId: Int) {

        private val intent = Intent(context, GroupConversationDetailsActivity::class.java)

        init {
            intent.putExtra(EXTRA_CONVERSATION_ID, conversationId)
        }

        fun build(): Intent = intent

    }

}
