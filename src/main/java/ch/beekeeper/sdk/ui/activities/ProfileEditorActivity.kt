/*
 * Lets the user edit a user's custom profile fields and avatar, then saves the result through
 * UserController and returns the new name to the caller. The user arrives as Gson JSON, from saved
 * state if present and otherwise from the intent that IntentBuilder builds, and is parsed twice:
 * one copy to edit and one to compare against. A new avatar takes this path: overlay click,
 * permission request, file picker, onActivityResult, uploadPicture, then the view model's upload
 * id and upload data, ending in updateAvatar, which writes the new URL into the edited user. Field
 * views are laid out by index in updateFields, and extractFieldValuesIntoModel must copy their
 * values back before saving state, checking for changes or saving.
 */
package ch.beekeeper.sdk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.ProfileFieldView
import ch.beekeeper.sdk.ui.dialogs.CommonDialogs
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.ErrorHandler
import ch.beekeeper.sdk.ui.utils.PermissionManager
import ch.beekeeper.sdk.ui.utils.UserWrapper
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.bindViewModelOf
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.observe
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.isVisiblyEnabled
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.viewmodels.ProfileEditorViewModel
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotterknife.bindView

class ProfileEditorActivity : BaseActivity() {


    companion object {
        val transitionIn = R.anim.fade_in
        /**
         * Key used for both the intent extra and the saved instance state, so onCreate can read
         * the user JSON from either bundle the same way.
         */
        private const val EXTRA_USER = "ch.beekeeper.sdk.ui.activities.ProfileEditorActivity.user"
        private const val EXTRA_AVATAR = "ch.beekeeper.sdk.ui.activities.ProfileEditorActivity.avatar"
        const val EXTRA_USER_NAME = "ch.beekeeper.sdk.ui.activities.ProfileEditorActivity.user_name"
        /**
         * Request code for the file picker, matched again in onActivityResult.
         */
        private const val RESULT_PICTURE_SELECTION = 83
        const val AVATAR_ALPHA = 0.26f
    }


    // State

    private val userController by lazy { destroyer.own(UserController(context)) }
    /**
     * Null when the caller never set an avatar through IntentBuilder.avatar or passed null to it.
     */
    private val newAvatar: Uri? by lazy { extras.getParcelable(EXTRA_AVATAR) as Uri? }
    private val viewModel: ProfileEditorViewModel by bindViewModelOf(ProfileEditorViewModel::class.java)


    // Views

    private val avatarContainer: View by bindView(R.id.avatar_container)
    private val avatarView: AvatarView by bindView(R.id.profile_avatar)
    private val avatarOverlay: ImageView by bindView(R.id.profile_avatar_overlay)
    private val avatarProgress: ProgressBar by bindView(R.id.avatar_progress)
    private val fieldsContainer: ViewGroup by bindView(R.id.profile_field_container)
    private val collapsingToolbar: CollapsingToolbarLayout by bindView(R.id.collapsing_toolbar)
    private val appBar: AppBarLayout by bindView(R.id.app_bar)


    /**
     * Baseline for hasChanges. After recreation it is parsed from the saved JSON, so it then holds
     * the edited state that was saved, not the user first passed in.
     */
    private lateinit var originalUser: UserWrapper
    private lateinit var user: UserWrapper
    private val permissionManager = PermissionManager()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_editor_activity)

        // With no user there is nothing to edit, so the activity returns before either lateinit
        // wrapper is assigned.
        if (!extras.containsKey(EXTRA_USER)) {
            finish()
            return
        }

        // Prefer the saved (possibly edited) user over the one passed in the intent
        val userJson = (savedInstanceState?.takeIf { it.containsKey(EXTRA_USER) } ?: extras).getString(
            EXTRA_USER
        )!!

        user = UserWrapper(
            context,
            userJson,
            preferences.featureFlags
        )

        // Parsed separately from the same JSON so that edits made to user leave this copy as it
        // was.
        originalUser = UserWrapper(
            context,
            userJson,
            preferences.featureFlags
        )

        // Starts hidden; the offset listener fades it in once the app bar collapses.
        toolbarTitle?.visibility = View.INVISIBLE

        // Only a granted response opens the picker; a denial does nothing here.
        restarter.own(RestarterUtil.attach(permissionManager.permissionResponses) { if (it.isGranted) showAvatarUploadDialog() })
        setupToolbar()
        setupAvatar()

        newAvatar?.let {
            // Skipped on recreation so that a picture passed in the intent is uploaded only once.
            if (!isRecreated) uploadPicture(it)
        }
    }


    private fun setupToolbar() {
        collapsingToolbar.setContentScrimColor(colors.main)
        collapsingToolbar.setBackgroundColor(colors.main)
        collapsingToolbar.expandedTitleGravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP

        collapsingToolbar.setCollapsedTitleTextColor(colors.mainContrast)
        collapsingToolbar.setExpandedTitleColor(colors.mainContrast)

        val onOffsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The offset is 0 when fully expanded and grows more negative as the bar
                // collapses, so -30 still shows the avatar while -50 swaps to the title.
                val contentVisible = verticalOffset > -40
                // Stored on the view model so the fades run only when the state flips, not on
                // every scroll pixel.
                if (contentVisible == viewModel.toolbarContentVisibleBefore) return

                viewModel.toolbarContentVisibleBefore = contentVisible

                if (contentVisible) {
                    AnimationUtils.fadeIn(avatarContainer)
                    AnimationUtils.fadeOut(toolbarTitle!!)
                } else {
                    AnimationUtils.fadeOut(avatarContainer)
                    AnimationUtils.fadeIn(toolbarTitle!!)
                }
            }
        }

        // Tying add and remove to the restarter keeps the listener from being registered twice.
        restarter.own(object : Restartable {
            override fun start() {
                appBar.addOnOffsetChangedListener(onOffsetChangedListener)
            }

            override fun stop() {
                appBar.removeOnOffsetChangedListener(onOffsetChangedListener)
            }
        })
    }


    private fun setupAvatar() {
        // Set tint color to gray
        val invertedMainContrastColor = ColorUtils.adjustAlpha(
            ColorUtils.invertContrastColor(colors.mainContrast),
            AVATAR_ALPHA
        )

        avatarView.setColorFilter(invertedMainContrastColor)
        avatarOverlay.setColorFilter(colors.mainContrast)

        avatarOverlay.setOnClickListener {
            if (viewModel.isAvatarChangeAllowed) {
                permissionManager.requestCameraAndStorage(this)
            }
        }

        // Once an upload id exists, its data is fed into avatarUpload, which fires the observer
        // below.
        viewModel.avatarFileUploadId.observe(this, Observer<String?> { fileId ->
            fileId?.let { viewModel.avatarUpload.setData(viewModel.getFileUploadData(it)) }
        })

        viewModel.avatarUpload.observe(this, Observer<Unit> {
            // Rebuilds the menu so the done button follows isUploadInProgress.
            invalidateOptionsMenu()
            updateAvatar()
        })
    }


    private fun showAvatarUploadDialog() {
        FilePickerIntent.Builder(context)
            .title(R.string.title_select_picture)
            .includeCamera(true)
            .multiple(false)
            .build()
            .let { startActivityForResult(it, RESULT_PICTURE_SELECTION) }
    }


    override fun onResume() {
        super.onResume()
        updateViews()
        hideSoftKeyboard()
    }


    private fun updateViews() {
        toolbar?.setTitle(R.string.title_edit_profile)
        updateFields()
    }


    private fun updateFields() {

        val fieldCount = user.customFields.count()
        // Brings the child count in line with the field count, removing extras from the front.
        // Every child is then rebound by index, so child i always matches customFields[i], which
        // the casts in extractFieldValuesIntoModel and checkForEmptyRequiredFields rely on.
        while (fieldsContainer.childCount < fieldCount) {
            fieldsContainer.addView(ProfileFieldView(context))
        }
        while (fieldsContainer.childCount > fieldCount) {
            fieldsContainer.removeViewAt(0)
        }

        user.customFields.forEachIndexed { index, field ->
            (fieldsContainer.getChildAt(index) as ProfileFieldView).setField(
                field.takeIf { it.isEditable },
                true
            )
        }
    }


    private fun updateAvatar() {
        viewModel.avatarUpload.item.let {
            when {
                // A picked file's local URI takes priority as a preview over the user's stored
                // avatar.
                it?.originalUri != null -> avatarView.setAvatarUrl(it.originalUri, glide)
                else -> avatarView.setAvatarUrl(user.avatar, glide)
            }
        }

        viewModel.isUploadInProgress.let {
            avatarProgress.setVisible(it)
            avatarView.inProgress = it
        }

        if (viewModel.checkForAvatarUploadError()) {
            showSnackbar(R.string.error_avatar_upload_failed)
        }

        // Writing the uploaded URL into the user is what lets hasChanges and save pick up the new
        // avatar.
        viewModel.newAvatarUrl?.let { user.setAvatar(it) }
    }


    // Input

    private fun extractFieldValuesIntoModel() {
        // Only editable fields commit, matching the null binding that non-editable fields get in
        // updateFields.
        user.customFields.forEachIndexed { index, field ->
            if (field.isEditable) {
                (fieldsContainer.getChildAt(index) as ProfileFieldView).commitValue()
            }
        }
    }


    /**
     * Returns true if any required field is empty. It still walks every field so each view's
     * warning is shown or cleared.
     */
    private fun checkForEmptyRequiredFields(): Boolean {
        var warning = false
        user.customFields.forEachIndexed { index, field ->
            val view = fieldsContainer.getChildAt(index) as ProfileFieldView
            if (field.isRequired) {
                if (field.value.isNullOrEmpty()) {
                    view.showRequiredWarning()
                    warning = true
                } else {
                    view.hideRequiredWarning()
                }
            } else {
                view.hideRequiredWarning()
            }
        }
        return warning
    }

    private fun hasChanges(): Boolean {
        if (user.avatar != originalUser.avatar) return true
        // zip stops at the shorter list, and normalize makes null and "" compare equal, so a null
        // value edited to "" counts as unchanged.
        return user.customFields.zip(originalUser.customFields).any { (field, origField) ->
            normalize(field.value) != normalize(origField.value)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies typed but uncommitted input into the model first, so it survives recreation.
        extractFieldValuesIntoModel()
        outState.putString(EXTRA_USER, GsonUtil.gson.toJson(user.user))
    }


    override fun onPause() {
        super.onPause()
        hideSoftKeyboard()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Uses the first file only. A null intent or an empty list shows the error, while a
            // cancelled picker shows nothing.
            RESULT_PICTURE_SELECTION -> if (resultCode == Activity.RESULT_OK) {
                FilePickerIntent.Parser().getFiles(context, data).takeIf { it.isNotEmpty() }?.get(0)
                    ?.let { uploadPicture(it) }
                    ?: run { showSnackbar(R.string.error_avatar_upload_failed) }
            }
        }
    }


    private fun uploadPicture(file: Uri) {
        // Setting the id starts the observer chain set up in setupAvatar.
        viewModel.createProfileAvatarUpload(file)
            .done { uploadId -> viewModel.avatarFileUploadId.value = uploadId }
    }


    // Actions

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        inflateMenu(menu, R.menu.profile_editor_activity)
        // Done is disabled while an avatar upload is still running.
        menu.findItem(R.id.menubtn_done).isVisiblyEnabled = !viewModel.isUploadInProgress
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menubtn_done -> {
                save()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onBackButton() {
        extractFieldValuesIntoModel()
        // The dialog's two callbacks either save or finish without saving.
        if (hasChanges()) {
            CommonDialogs.createDiscardWarning(
                context,
                this::save,
                this::finish
            ).showIfPossible()
        } else {
            super.onBackButton()
        }
    }


    private fun save() {
        extractFieldValuesIntoModel()

        // Validation runs before any network call, and the required-field warnings stay visible.
        if (checkForEmptyRequiredFields()) {
            showSnackbar(R.string.error_required_profilefield_empty)
            return
        }

        userController
            .updateUser(user.user)
            .done {
                analytics.trackProfileEdited(viewModel.didAvatarChange)
                val intent = Intent()
                // The caller gets the updated name through EXTRA_USER_NAME.
                intent.putExtra(EXTRA_USER_NAME, user.user.name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            .fail { e -> handleSaveError(e) }
            .handleBlocking(this)
    }


    private fun handleSaveError(e: BeekeeperServiceException) {
        errorHandler.handle(
            ErrorHandler.Builder(e)
                .dialog()
                .message(when {
                    // A bad request shows the server's message; any other failure shows a generic
                    // one. Retrying runs save again, validation included.
                    e.isBadRequest -> e.message
                    else -> getString(R.string.error_failed_to_save_profile)
                })
                .retry(::save)
        )
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwards to permissionManager, whose responses reach the subscriber set up in onCreate.
        permissionManager.handle(requestCode, permissions, grantResults)
    }


    // Intent builder

    class IntentBuilder(context: Context, user: User) {

        private val intent = Intent(context, ProfileEditorActivity::class.java)

        init {
            // Serialized with the same Gson instance as onSaveInstanceState, so onCreate parses
            // both sources the same way.
            intent.putExtra(EXTRA_USER, GsonUtil.gson.toJson(user))
        }


        fun avatar(uri: Uri?): IntentBuilder {
            intent.putExtra(EXTRA_AVATAR, uri)
            return this
        }


        fun build(): Intent = intent

    }


    // BaseActivity

    override val hasCrossHomeIcon = true

    override val transitionOut = R.anim.fade_out


    // Utils

    private fun normalize(value: String?) = value ?: ""

}
