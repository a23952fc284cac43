/*
 * Runs the screen for creating a group conversation: the user picks members, names the group and
 * can choose an avatar, then the group is created. Each selection toggle in the inherited profile
 * adapter updates the member count subtitle and whether the create action is enabled. Tapping the
 * avatar asks for camera and storage permission; a grant opens a file picker, and the picked file
 * is uploaded through the view model. The upload id it returns feeds avatarUpload, which redraws
 * the avatar. Creating sends the name, avatar image id and selected users to the controller, then
 * finishes with the new group id as the result.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.ConversationController
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.utils.PermissionManager
import ch.beekeeper.sdk.ui.utils.extensions.bindViewModelOf
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.observe
import ch.beekeeper.sdk.ui.utils.extensions.scrollToTop
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.isVisiblyEnabled
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.viewmodels.GroupConversationCreateViewModel

class GroupConversationCreateFragment : BaseProfilesFragment() {

    companion object {

        /**
         * Request code that onActivityResult matches to recognise the picture picker's result.
         */
        private const val RESULT_PICTURE_SELECTION = 21
    }

    private val viewModel by bindViewModelOf(GroupConversationCreateViewModel::class.java)

    /**
     * Lazy, so context!! is only read on first use, after the fragment is attached; the controller
     * is passed through destroyer.own.
     */
    private val conversationController by lazy { destroyer.own(ConversationController(context!!)) }
    private val permissionManager = PermissionManager()

    private lateinit var header: View
    private lateinit var groupChatName: EditText
    private lateinit var avatarView: AvatarView
    private lateinit var avatarProgress: ProgressBar

    /**
     * Counts the current user, which is why the subtitle and the limit message subtract one.
     */
    private val maxMembers: Int
        get() = preferences.config.maxUsersInGroupChat

    /**
     * The current user is left out of the list (isCurrentUserExcluded), so one is added; e.g. 3
     * selected users give 4.
     */
    private val numberOfConversationMembersIncludingMe: Int
        get() = adapter.getSelectedUsers().count() + 1

    override val isSearchable: Boolean
        get() = true

    override val isCurrentUserExcluded: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a granted response opens the picker; a denial does nothing here.
        restarter.own(RestarterUtil.attach(permissionManager.permissionResponses) {
            if (it.isGranted) {
                openPictureChangeDialog()
            }
        })

        // A null upload id is ignored; a non-null id becomes the data of avatarUpload, which the
        // observer in onViewCreated turns into an avatar refresh.
        viewModel.avatarFileUploadId.observe(this, Observer<String?> {
            if (it != null) {
                viewModel.avatarUpload.setData(viewModel.getFileUploadData(it))
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(color(R.color.cell_background))

        // Inflated with the root view as parent for layout params but not attached, because the
        // adapter shows it as its header.
        header = layoutInflater.inflate(R.layout.group_conversation_create_header, view as ViewGroup, false)

        adapter.headerView = header

        groupChatName = header.findViewById<View>(R.id.group_name_edittext) as EditText
        avatarView = header.findViewById<View>(R.id.group_avatar) as AvatarView
        avatarProgress = header.findViewById<View>(R.id.group_avatar_progress) as ProgressBar

        // The isAdded check keeps context!! from being read while detached.
        avatarView.setOnClickListener {
            if (isAdded) {
                permissionManager.requestCameraAndStorage(context!!, this)
            }
        }

        viewModel.avatarUpload.observe(this, Observer { updateAvatar() })

        // Sets the initial count, e.g. "0 of 9" when the limit is 10.
        updateSubtitle()
    }

    override fun setupAdapter() {
        adapter.isShowCheckboxes = true
        adapter.isShowAlphabet = true
    }

    override fun onUserClicked(user: Profile) {

        val isSelected = adapter.isUserSelected(user.name)

        // The limit is only checked when adding; deselecting is always allowed. E.g. with a limit
        // of 10 and 9 users selected, 9 + 1 >= 10, so the snackbar reports 9 members.
        if (!isSelected && (numberOfConversationMembersIncludingMe >= maxMembers)) {
            val userMembers = numberOfConversationMembersIncludingMe - 1
            showSnackbar(StringFormatter.format(getString(R.string.error_max_group_members_reached), userMembers))
            return
        }

        adapter.setUserSelected(user.name, !isSelected)

        // After each toggle the search is reset and the subtitle and menu are refreshed so the
        // create action follows the new count.
        groupChatName.clearFocus()
        clearSearchQuery()
        updateSubtitle()
        invalidateOptionsMenu()
    }

    private fun updateAvatar() {

        // Refreshes the menu so the create action tracks whether an upload is running.
        invalidateOptionsMenu()

        val originalUri = viewModel.avatarUpload.item?.originalUri

        if (originalUri != null) {
            avatarView.setAvatarUrl(originalUri, glide)
        } else {
            avatarView.setImageResource(R.drawable.group_avatar_placeholder)
        }

        val upload = viewModel.isUploadInProgress

        avatarProgress.setVisible(upload)
        avatarView.inProgress = upload

        // If the view model reports an upload error, the user is told through a snackbar.
        val isError = viewModel.checkForAvatarUploadError()

        if (isError) {
            showSnackbar(R.string.error_avatar_upload_failed)
        }
    }

    private fun updateSubtitle() {
        // Both numbers leave out the current user: 2 selected with a limit of 10 shows "2 of 9".
        setSubtitle(StringFormatter.format(getString(R.string.label_x_of_y_group_members),
                                           numberOfConversationMembersIncludingMe - 1,
                                           maxMembers - 1))
    }

    override fun onSearchFocusChanged(hasFocus: Boolean) {
        super.onSearchFocusChanged(hasFocus)

        // Posted to the handler, so the header change runs after this callback returns. The header
        // is removed while search has focus and put back when focus leaves; if the list offset is
        // zero, scrollToTop is then called.
        handler.post {
            if (hasFocus) {
                adapter.headerView = null
            } else {
                adapter.headerView = header
                if (list.computeVerticalScrollOffset() == 0) {
                    list.scrollToTop()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        inflateMenu(menu, R.menu.group_conversation_create_activity)
        initSearchView(menu)

        // Needs at least one selected user besides me and no avatar upload in progress.
        val isEnabled = numberOfConversationMembersIncludingMe > 1 && !viewModel.isUploadInProgress

        menu.findItem(R.id.action_create).isVisiblyEnabled = isEnabled
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_create -> {
                createGroup()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun createGroup() {
        val groupName = groupChatName.text.toString()
        val users = adapter.getSelectedUsers()

        // Null when no avatar was uploaded, in which case no image id is sent.
        val imageId = viewModel.avatarUpload.item?.medium?.id

        // On success the new group id is returned as an OK result, tracked, and the screen
        // finishes; on failure the error handler shows the creation error.
        conversationController.createGroupConversation(groupName, imageId, users).done {

            val intent = Intent()
                    .putExtra("ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity.groupId", it.id)

            setResult(Activity.RESULT_OK, intent)

            analytics.trackConversationCreated(it.id)

            finish()

        }.fail {

            errorHandler.handle(it, R.string.error_failed_to_create_group)

        }.handleBlocking(this)
    }

    private fun openPictureChangeDialog() {
        // Single file only, with the camera offered as a source.
        startActivityForResult(FilePickerIntent.Builder(context!!)
                                       .title(R.string.title_select_picture)
                                       .includeCamera(true)
                                       .multiple(false)
                                       .build(),
                               RESULT_PICTURE_SELECTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and non-OK results are ignored; only the first picked file is
        // uploaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_PICTURE_SELECTION) {
                val files = FilePickerIntent.Parser().getFiles(context!!, data)

                if (files.isEmpty()) {
                    showSnackbar(R.string.error_group_chat_image_upload_failed)
                } else {
                    uploadPicture(files[0])
                }
            }
        }
    }

    private fun uploadPicture(file: Uri) {
        // The returned id is stored in avatarFileUploadId, whose observer from onCreate starts the
        // avatar update chain; this call attaches no failure handler.
        viewModel.createGroupChatAvatarUpload(file).done {
            viewModel.avatarFileUploadId.value = it
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The permission manager emits the outcome on permissionResponses, which the subscription
        // made in onCreate consumes.
        permissionManager.handle(requestCode, permissions, grantResults)
    }

    /**
     * Builds a new fragment without arguments.
     */
    class Builder : FragmentBuilder<GroupConversationCreateFragment> {

        override fun build(): GroupConversationCreateFragment {
            return GroupConversationCreateFragment()
        }
    }
}
