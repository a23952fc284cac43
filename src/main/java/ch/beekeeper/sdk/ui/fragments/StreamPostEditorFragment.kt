/*
 * Lets the user compose a new stream post or edit an existing one, with a persistent post draft
 * behind the editor. onCreate loads the original post and wires the observers: draft changes,
 * thumbnail clicks, periodic autosave and upload kicks, and permission results. onViewCreated
 * binds the mention, label, poll, media and thumbnail views, then fills them once from shared
 * content or the draft. Title, text and labels live in the views and reach the draft through
 * saveDraft, while media and poll options live only in the draft and change through
 * PostDraftController. save() validates a detached draft copy, creates or edits the post, then
 * deletes the draft and finishes; back press compares against the original post to decide whether
 * to warn first.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.MentionDetail
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.MediumUtil
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.core.utils.extensions.detachFromRealm
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.toStringList
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ComposerMediumActivity
import ch.beekeeper.sdk.ui.activities.PollEditorActivity
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity
import ch.beekeeper.sdk.ui.adapters.EditableLabelAdapter
import ch.beekeeper.sdk.ui.adapters.LabelSuggestionAdapter
import ch.beekeeper.sdk.ui.adapters.ThumbnailAdapter
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter
import ch.beekeeper.sdk.ui.controllers.PostController
import ch.beekeeper.sdk.ui.controllers.PostDraftController
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.customviews.FlowLayout
import ch.beekeeper.sdk.ui.customviews.LabelEditText
import ch.beekeeper.sdk.ui.customviews.LabelsView
import ch.beekeeper.sdk.ui.customviews.MentionEditText
import ch.beekeeper.sdk.ui.customviews.PollView
import ch.beekeeper.sdk.ui.dialogs.CommonDialogs
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.dialogs.StreamPostEditorDialogs
import ch.beekeeper.sdk.ui.services.upload.FileUploadService
import ch.beekeeper.sdk.ui.utils.ErrorHandler
import ch.beekeeper.sdk.ui.utils.MentionUtils
import ch.beekeeper.sdk.ui.utils.PermissionManager
import ch.beekeeper.sdk.ui.utils.PollUtils
import ch.beekeeper.sdk.ui.utils.RemoveFormattingTextWatcher
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.showSoftKeyboard
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.utils.tasks.RepeatingTask

import io.realm.RealmList

import kotterknife.bindView

import me.sargunvohra.lib.ktunits.seconds

import org.jdeferred.DonePipe
import org.jdeferred.Promise

class StreamPostEditorFragment : BaseFragment() {
    /**
     * Arguments are read lazily from the bundle written by Builder; a postId of 0 selects a blank
     * new Post in onCreate.
     */
    private val streamId by lazy { args.getInt(ARG_STREAM_ID) }
    private val postId by lazy { args.getInt(ARG_POST_ID) }
    /**
     * Null when Builder.text was not called; sharedText and sharedFileUris are consulted only
     * once, in loadPostDataIntoViews.
     */
    private val sharedText by lazy { args.getString(ARG_TEXT) }
    private val sharedFileUris by lazy { args.getParcelableArrayList<Uri>(ARG_FILE_URIS) }

    /**
     * Assigned in onCreate before any observer runs; it is both the source of isNewPost and the
     * baseline that hasChanges compares the editor against.
     */
    private lateinit var originalPost: Post
    /**
     * Kept on the fragment rather than the view, so a recreated view does not refill the fields
     * over what the user typed.
     */
    private var postLoaded = false
    private lateinit var thumbnailAdapter: ThumbnailAdapter
    /**
     * Remembers the last hasTooBigMedia value seen, so the too-big dialog appears only when that
     * flag turns from false to true.
     */
    private var videoSizeWarningShown = false

    /**
     * Controllers are created on first use and owned by destroyer; context!! means first use must
     * happen while the fragment is attached.
     */
    private val postController: PostController by lazy { destroyer.own(PostController(context!!)) }
    /**
     * The draft controller is keyed by both streamId and postId, so a new post and each edited
     * post keep separate drafts.
     */
    private val postDraftController: PostDraftController by lazy { destroyer.own(PostDraftController(context!!, streamId, postId)) }
    private val userController: UserController by lazy { destroyer.own(UserController(context!!)) }
    private val streamController: StreamController by lazy { destroyer.own(StreamController(context!!)) }
    private val userData by lazy { userController.currentUser }
    private val streamData by lazy { streamController.getStream(streamId) }
    /**
     * The item inside may be null, so every reader goes through ?.let or an early return.
     */
    private val postDraftData by lazy { postDraftController.getOrCreatePostDraft() }

    private val editTitle by bindView<MentionEditText>(R.id.beekeeper_stream_addpost_title)
    private val editText by bindView<MentionEditText>(R.id.beekeeper_stream_addpost_text)
    private val addLabelButton by bindView<ImageButton>(R.id.beekeeper_stream_addpost_addlabel)
    private val addMentionButton by bindView<ImageButton>(R.id.beekeeper_stream_addpost_adduser)
    private val addPhotoButton by bindView<ImageButton>(R.id.beekeeper_stream_addpost_addpicture)
    private val addPollButton by bindView<ImageButton>(R.id.beekeeper_stream_addpost_addpoll)
    private val pollPreviewContainer by bindView<View>(R.id.beekekeper_stream_addpost_poll_preview_container)
    private val pollPreview by bindView<PollView>(R.id.beekekeper_stream_addpost_poll_preview)
    private val labelInput by bindView<LabelEditText>(R.id.beekeeper_stream_label_input)
    private val labels by bindView<LabelsView>(R.id.beekeeper_stream_addpost_labels)
    private val thumbnails by bindView<FlowLayout>(R.id.beekeeper_stream_addpost_thumbnails)
    /**
     * These spacings are shared by the labels view and the thumbnails layout.
     */
    private val horizontalLabelSpacing by lazy { dimen(R.dimen.label_spacing_horizontal) }
    private val verticalLabelSpacing by lazy { dimen(R.dimen.label_spacing_vertical) }
    private val labelAdapter by lazy { EditableLabelAdapter(context!!) }
    /**
     * The suggestion adapter receives labelAdapter, linking picked suggestions to the same labels
     * that save() sends.
     */
    private val labelSuggestionAdapter by lazy { LabelSuggestionAdapter(context!!, streamId, labelAdapter) }
    private val userSuggestionAdapter by lazy { UserSuggestionAdapter(context!!, glide) }
    /**
     * Created eagerly; its responses are observed in onCreate and raw results arrive through
     * onRequestPermissionsResult.
     */
    private val permissionManager = PermissionManager()

    override val layoutResource = R.layout.stream_post_editor_fragment

    /**
     * Recomputed on every read, converting the mention spans in the editor into the stored text
     * form.
     */
    private val postTitle get() = MentionUtils.getTextForSaving(editTitle.text)
    private val postText get() = MentionUtils.getTextForSaving(editText.text)
    private val maxMediaOnPost get() = preferences.config.maxMediaOnPost
    /**
     * The allowed size depends on hasAdminPermissions, so it can differ between ordinary users and
     * admins.
     */
    private val maxMediaFileSize get() = preferences.config.getMaxVideoUploadSize(hasAdminPermissions)
    /**
     * Valid only after onCreate has assigned originalPost; it decides create versus edit
     * throughout the class.
     */
    private val isNewPost get() = originalPost.isNew

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter is owned by both restarter and destroyer and reads its media from the draft
        // data.
        thumbnailAdapter = restarter.own(destroyer.own(ThumbnailAdapter(context!!, glide, postDraftData)))

        // Zero means a new post; otherwise the post comes from postController, and a missing one
        // closes the screen before any observer is attached.
        val post = if (postId == 0) {
            Post()
        } else {
            postController.getPost(postId).item
        }

        if (post == null) {
            finish()
            return
        }

        originalPost = post

        // Runs on each draft change: it refreshes the poll UI and handles oversized media.
        // Example: hasTooBigMedia true with the flag false sets the flag, removes the media and
        // shows the dialog; a later emission with false resets the flag without a dialog.
        restarter.own(RestarterUtil.attach(postDraftData) {
            postDraftData.item?.let { postDraft ->
                updatePolls()

                val tooBigMediaChanged = postDraft.hasTooBigMedia != videoSizeWarningShown
                if (tooBigMediaChanged) {
                    videoSizeWarningShown = postDraft.hasTooBigMedia
                    if (postDraft.hasTooBigMedia) {
                        postDraftController.removeTooBigMediaFromPost()

                        // The observer can fire while the fragment is detached, and context!!
                        // would throw then.
                        if (isAdded) {
                            StreamPostEditorDialogs.showMediumTooBigError(context!!, maxMediaFileSize)
                        }
                    }
                }
            }
        })

        // Open medium preview
        restarter.own(RestarterUtil.attach(thumbnailAdapter.clickedMedia) { mediumWrapper: MediumWrapper ->
            when (mediumWrapper.state) {
                // Only ready images and videos open the preview; a wrapper in any other state gets
                // the remove dialog instead.
                MediumWrapper.State.READY_IMAGE,
                MediumWrapper.State.READY_VIDEO -> {
                    // Assumes a wrapper in a ready state carries a medium; a null one would throw
                    // here.
                    openMediumPreview(mediumWrapper.medium!!)
                }
                else -> {
                    StreamPostEditorDialogs.showMediumRemoveDialog(context!!, postDraftController, mediumWrapper)
                }
            }
        })

        // Save draft to database
        restarter.own(RepeatingTask(::saveDraft, AUTO_SAVE_INTERVAL))

        // Upload media to the service
        restarter.own(RepeatingTask(
            task = {
                FileUploadService.start(context!!)
            },
            interval = AUTO_UPLOAD_INTERVAL
        ))

        // Permissions
        restarter.own(RestarterUtil.attach(permissionManager.permissionResponses) { permissionResponse ->
            if (permissionResponse.isGranted) {
                // The picker opens only once permission is granted; a denial does nothing.
                showMediaPicker()
            }
        })

        // Analytics separates starting a new post from starting to edit an existing one.
        if (isNewPost) {
            analytics.trackPostCreationBeganWithStreamId(streamId)
        } else {
            analytics.trackPostEditingBegan(originalPost)
        }
    }

    /**
     * The preview's OK result comes back as REQUEST_VIEW_MEDIA, and onActivityResult then removes
     * the returned medium from the draft.
     */
    private fun openMediumPreview(medium: Medium) {
        startActivityForResult(
            ComposerMediumActivity.IntentBuilder(context!!, medium).build(),
            ComposerMediumActivity.REQUEST_VIEW_MEDIA
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Subscriptions made from here on go to viewRestarter, tying them to the view's lifetime
        // rather than the fragment's.
        setTitle(if (isNewPost) R.string.title_new_post else R.string.title_edit_post)

        // mention suggestions
        editTitle.setAdapter(userSuggestionAdapter)
        // Without this the threshold would be the widget default, and short searches such as a
        // single letter after the indicator would show no suggestions.
        editTitle.threshold = 1 // shows the dropdown from the first typed letter
        // One suggestion adapter serves both fields.
        editText.setAdapter(userSuggestionAdapter)
        editText.threshold = 1

        // A single watcher instance is attached to both title and text.
        val removeFormattingTextWatcher = RemoveFormattingTextWatcher()
        viewRestarter.own(RestarterUtil.attach(editTitle, removeFormattingTextWatcher))
        viewRestarter.own(RestarterUtil.attach(editText, removeFormattingTextWatcher))

        // open user directory on mention search requests
        viewRestarter.own(RestarterUtil.attach(editText.searchRequests) { search -> openUserDirectoryForMentions(REQUEST_MENTION_IN_TEXT, search) })
        // Separate request codes let onActivityResult put the picked user into the field that
        // asked for it.
        viewRestarter.own(RestarterUtil.attach(editTitle.searchRequests) { search -> openUserDirectoryForMentions(REQUEST_MENTION_IN_TITLE, search) })

        // labels
        labels.adapter = labelAdapter
        // Labels get their spacing from the shared dimensions loaded above.
        labels.paddingHorizontal = horizontalLabelSpacing
        labels.paddingVertical = verticalLabelSpacing
        labelInput.setAdapter(labelSuggestionAdapter)
        labelInput.labelAdapter = labelAdapter
        // The label input sits after the last label and stretches to fill the rest of that row.
        labels.tailView = labelInput
        labels.stretchTailView = true
        // Highlighted indexes emitted by the adapter are forwarded to the view for display.
        viewRestarter.own(RestarterUtil.attach(labelAdapter.highlightedIndexes) { labels.highlightLabel(it) })

        // Runs on every view creation, but the postLoaded guard makes only the first call fill the
        // fields.
        loadPostDataIntoViews()

        // poll
        if (isNewPost) {
            // The poll editor starts from the draft's current options; its result replaces them
            // through REQUEST_POLL_EDITOR.
            val openPollEditor = View.OnClickListener {
                postDraftData.item?.let {
                    startActivityForResult(
                        PollEditorActivity.IntentBuilder(context!!, it.options).build(),
                        REQUEST_POLL_EDITOR
                    )
                }
            }
            // Both the button and the preview open the same editor.
            addPollButton.setOnClickListener(openPollEditor)
            pollPreview.setOnClickListener(openPollEditor)
        } else {
            // Polls of existing posts cannot change; updatePolls also hides the add button because
            // shouldAllowPolls requires isNewPost.
            pollPreview.setOnClickListener {
                showSnackbar(R.string.warning_poll_editing_not_possible)
            }
        }

        // on photo icon pressed open Media Picker Screen
        if (preferences.featureFlags.allowsPhotoUpload()) {
            addPhotoButton.setVisible(true)
            addPhotoButton.setOnClickListener {
                // Blocks the picker when the limit is already reached; addMedia still trims picks
                // that would overshoot it.
                if (thumbnailAdapter.count >= maxMediaOnPost) {
                    showSnackbar(StringFormatter.format(getString(R.string.error_img_selection), maxMediaOnPost))
                } else if (isAdded) {
                    // Does not open the picker directly; the permission observer set up in
                    // onCreate does that once access is granted.
                    permissionManager.requestCameraAndStorage(context!!, this)
                }
            }
        } else {
            addPhotoButton.setVisible(false)
        }

        // on @ icon pressed insert @ char
        addMentionButton.setOnClickListener { addMention() }

        // on tag icon pressed focus the label input
        addLabelButton.setOnClickListener { labelInput.showSoftKeyboard() }

        // media attachments
        thumbnails.adapter = thumbnailAdapter
        // Thumbnails reuse the label spacing so both flows line up.
        thumbnails.paddingHorizontal = horizontalLabelSpacing
        thumbnails.paddingVertical = verticalLabelSpacing

        // on image is pasted, upload it
        viewRestarter.own(RestarterUtil.attach(editTitle.images) { addMedia(listOf(it)) })
        // A pasted image goes through the same path as a picked file, including the count limit.
        viewRestarter.own(RestarterUtil.attach(editText.images) { addMedia(listOf(it)) })
    }

    /**
     * The search string is sent out and read back from the result, so the editor can replace the
     * typed query with the mention.
     */
    private fun openUserDirectoryForMentions(requestCode: Int, search: String) {
        val intent = UserSelectorActivity.IntentBuilder(context!!)
            .title(getString(R.string.title_mention_users))
            .search(search)
            .build()
        startActivityForResult(intent, requestCode)
    }

    private fun addMention() {
        // Mentions go into the title only when it has focus; otherwise they go into the text.
        val input: MentionEditText = if (editTitle.hasFocus()) {
            editTitle
        } else {
            editText
        }

        // Both ends of the selection are passed on, so a selected range can be replaced by the
        // indicator.
        var start = input.selectionStart
        var end = input.selectionEnd

        // Set the cursor to end of string if no selection done
        if (start == -1) {
            // With no selection the indicator is appended. Example: text "Hi" gives start = end =
            // 2.
            start = input.text.length
            end = start
        }

        // The helper returns how many characters it inserted, and the cursor is placed just after
        // them.
        val offset = MentionUtils.insertMentionIndicator(input.text, start, end)
        input.setSelection(start + offset)

        input.showSoftKeyboard()
    }

    private fun showMediaPicker() {
        val builder = FilePickerIntent.Builder(context!!)
        // Videos are offered only when the feature flag allows them for this user's admin status;
        // otherwise the picker is images-only with a picture title.
        val intent = if (canUploadVideos) {
            builder.imagesAndVideos().build()
        } else {
            builder.title(R.string.title_select_picture).build()
        }
        startActivityForResult(intent, REQUEST_MEDIUM_SELECTION)
    }

    private val canUploadVideos: Boolean
        get() = preferences.featureFlags.canUploadVideos(hasAdminPermissions)

    /**
     * True for a global admin or an admin of this stream; missing user or stream data counts as
     * false.
     */
    private val hasAdminPermissions: Boolean
        get() = userData.item?.isAdmin ?: false || streamData.item?.self?.isStreamAdmin ?: false

    /** Loads entered Post data from PostDraft or share intent. (only called the first time view is created) */
    private fun loadPostDataIntoViews() {
        // Sets the flag before filling, so a later view creation skips this method.
        if (postLoaded) {
            return
        } else {
            postLoaded = true
        }

        // use shared post content instead of drafts
        if (sharedText != null || !sharedFileUris.isNullOrEmpty()) {
            sharedText?.let {
                editText.setText(sharedText)
            }
            sharedFileUris?.let { uris ->
                val resolver = context!!.contentResolver
                // Keeps images, and keeps videos only when video upload is allowed; every other
                // file type is dropped without a message.
                val files = uris.filter {
                        FileUtils.isImage(it, resolver) ||
                            (FileUtils.isVideo(it, resolver) && canUploadVideos)
                    }

                if (files.isNotEmpty()) {
                    addMedia(files)
                }
            }
        } else {
            // init enter data from post draft
            postDraftData.item?.let { postDraft ->
                editTitle.setText(mentionize(postDraft.title, postDraft.mentionDetails))
                editText.setText(mentionize(postDraft.text, postDraft.mentionDetails))

                val labelStrings = postDraft.labels.toStringList()
                labelStrings.forEach(labelAdapter::addLabel)
            }
        }
    }

    private fun mentionize(postText: String, mentionDetails: RealmList<MentionDetail>): Spanned {
        // Mentions are drawn in the link colour.
        return MentionUtils.getTextForEditor(postText, mentionDetails, colors.link)
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        inflateMenu(menu, R.menu.stream_post_editor_fragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returns true so the menu event counts as consumed after saving starts.
            R.id.menubtn_save_post -> {
                save()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun save() {
        // Ignores taps while a blocking save or discard is running, which keeps a post from being
        // submitted twice.
        if (isBlockingActionInProgress) {
            return
        }

        logDebug("Saving post")

        val postDraftNotNull = postDraftData.item ?: return
        // A post cannot be saved while any medium is still pending or uploading.
        if (postDraftNotNull.hasPendingOrUploadingMedia) {
            showSnackbar(R.string.error_media_still_uploading)
            return
        }

        // Media and options are then read from this detached copy rather than from the draft item
        // itself.
        val selectedPostDraft = postDraftNotNull.detachFromRealm()

        val media = selectedPostDraft.media
        val options = selectedPostDraft.options

        // Failed media block only new posts; edits go on with the media list as it is.
        if (isNewPost && MediumUtil.containsFailedMedia(media)) {
            StreamPostEditorDialogs.showFailedMediaError(context!!)
            return
        }

        // Clearing the label input's focus before reading labelAdapter.labels ends any label input
        // in progress.
        hideSoftKeyboard()
        labelInput.clearFocus()

        val postTitle = postTitle
        val postText = postText

        // A title alone is not enough. Example: title "Hi" with empty text, no poll options and no
        // media is rejected and focus moves to the text field.
        if (postText.isEmpty() && options.isEmpty() && media.isEmpty()) {
            editText.requestFocus()
            showSnackbar(R.string.error_post_text_must_not_be_empty)
        } else {
            // Only creation sends poll options, in line with polls being editable only on new
            // posts.
            val saveAction = if (isNewPost) {
                postController.createPost(
                    streamId = streamId,
                    title = postTitle,
                    text = postText,
                    labels = labelAdapter.labels,
                    media = media,
                    options = options
                )
            } else {
                postController.editPost(
                    postId = postId,
                    title = postTitle,
                    text = postText,
                    labels = labelAdapter.labels,
                    media = media
                )
            }

            // On success the chain continues into deleting the draft and finishing; on failure a
            // dialog shows the server message for bad requests, or a generic message otherwise,
            // and its retry runs save() again.
            saveAction
                .then(DonePipe<Unit, Unit, BeekeeperServiceException, Unit> {
                    logDebug("Post saved")
                    deleteDraftAndFinish()
                })
                .fail { error: BeekeeperServiceException ->
                    logDebug("Failed to save post")
                    errorHandler.handle(
                        ErrorHandler.Builder(error)
                            .dialog()
                            .message(if (error.isBadRequest) error.message else getString(R.string.error_failed_to_save_post))
                            .retry { save() }
                    )
                }
                .handleBlocking(this)
        }
    }

    /**
     * If the context is gone when deletion completes, the lambda returns early and skips both
     * clearing notifications and finish().
     */
    private fun deleteDraftAndFinish() : Promise<Unit, BeekeeperServiceException, Unit> {
        return postDraftController.deleteDraft().done {
            FileUploadService.clearNotifications(context ?: return@done)
            finish()
        }
    }

    /**
     * Always returns true, so the fragment consumes every back press; presses during a blocking
     * action do nothing.
     */
    override fun handleBackPressed(): Boolean {
        if (isBlockingActionInProgress) {
            return true
        }

        // With changes, a dialog offers saving or discarding; discarding records the cancel with
        // unsaved changes and deletes the draft.
        if (hasChanges()) {
            CommonDialogs.createDiscardWarning(
                context!!,
                ::save,
                {
                    if (isNewPost) {
                        analytics.trackPostCreationCanceledWithStreamId(streamId, hasUnsavedChanges = true)
                    } else {
                        analytics.trackPostEditingCanceled(originalPost, hasUnsavedChanges = true)
                    }

                    handleActionPromise(deleteDraftAndFinish())
                }
            ).showIfPossible()
        } else {
            // Without changes the draft is deleted and the screen closed right away.
            if (isNewPost) {
                analytics.trackPostCreationCanceledWithStreamId(streamId, hasUnsavedChanges = false)
            } else {
                analytics.trackPostEditingCanceled(originalPost, hasUnsavedChanges = false)
            }
            handleActionPromise(deleteDraftAndFinish())
        }
        return true
    }

    private fun hasChanges(): Boolean {
        // No draft counts as no changes, so back closes without a warning.
        val postDraft = postDraftData.item ?: return false

        val newPostTitle = postTitle
        val newPostText = postText
        val newMedia = postDraft.media
        val newOptions = postDraft.options

        // Media still pending or uploading counts as a change even when every field matches the
        // original post.
        return !(originalPost.title == newPostTitle
            && originalPost.text == newPostText
            && labelAdapter.labels == originalPost.labels.toStringList()
            && MediumUtil.equals(originalPost.media, newMedia)
            && !postDraft.hasPendingOrUploadingMedia
            && PollUtils.equals(originalPost.options, newOptions))
    }

    override fun onResume() {
        super.onResume()

        activity?.let {
            // With nothing focused, an empty title gets the keyboard; otherwise the text does.
            if (it.currentFocus == null) {
                if (editTitle.text.isEmpty()) {
                    editTitle.showSoftKeyboard()
                } else {
                    editText.showSoftKeyboard()
                }
            } else {
                // Otherwise the keyboard returns to the view that already has focus.
                it.currentFocus?.showSoftKeyboard()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves on every pause, in addition to the periodic autosave.
        hideSoftKeyboard()
        saveDraft()
    }

    private fun saveDraft() {
        // Writes only title, text and labels; media and poll options already live in the draft and
        // change through their own controller calls.
        postDraftController.updateDraft(postTitle, postText, labelAdapter.labels)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not OK, such as a cancelled picker, are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            ComposerMediumActivity.REQUEST_VIEW_MEDIA -> {
                // The returned medium id is removed from the draft, so confirming in the preview
                // deletes that attachment.
                val mediumId = data!!.getIntExtra("ch.beekeeper.sdk.ui.activities.ComposerMediumActivity.id", 0)
                postDraftController.removeMediumFromPost(mediumId)
            }
            REQUEST_MEDIUM_SELECTION -> {
                val files = FilePickerIntent.Parser().getFiles(context!!, data)
                // A selection that parses to no files shows an upload error rather than doing
                // nothing.
                if (files.isEmpty()) {
                    showSnackbar(R.string.error_photo_upload)
                } else {
                    addMedia(files)
                }
            }
            REQUEST_POLL_EDITOR -> {
                val bundle = data!!.getBundleExtra("ch.beekeeper.sdk.ui.activities.PollEditorActivity.options")
                val options = PollUtils.fromBundle(bundle)
                // Replaces the draft's poll options with the editor's result.
                postDraftController.updatePollOptions(options)
            }
            REQUEST_MENTION_IN_TEXT -> {
                val userName = data!!.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name")
                val displayName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name")
                val search = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search")
                // User name, display name and the search text come back from the selector, and the
                // mention replaces the search in the text field.
                editText.addMention(userName, displayName, search)
            }
            REQUEST_MENTION_IN_TITLE -> {
                val userName = data!!.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name")
                val displayName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name")
                val search = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search")
                // Same as the text case, but the mention goes into the title.
                editTitle.addMention(userName, displayName, search)
            }
        }
    }

    /**
     * Trims to the remaining capacity. Example: 3 media present, a limit of 5 and 4 new URIs gives
     * 7 > 5, so a snackbar shows and only the first 2 URIs are added.
     */
    private fun addMedia(mediaUris: List<Uri>) {
        postDraftData.item?.let { post ->
            val curCount = post.mediumWrappers.size
            var newMedia = mediaUris

            // check if the count exceeds the max allowed media
            if (mediaUris.size + curCount > maxMediaOnPost) {
                showSnackbar(StringFormatter.format(getString(R.string.error_img_selection), maxMediaOnPost))
                newMedia = newMedia.subList(0, maxMediaOnPost - curCount)
            }

            // The size limit goes to the controller together with the URIs.
            postDraftController.addMediaToPost(newMedia, maxMediaFileSize)
        }
    }

    /**
     * Called from the draft observer, so the poll UI follows each draft change; nothing happens
     * while options is null.
     */
    private fun updatePolls() {
        postDraftData.item?.let { post ->
            post.options?.let { options ->
                val default = color(R.color.default_button)

                val shouldAllowPolls = preferences.featureFlags.canPostPolls() && isNewPost
                addPollButton.setVisible(shouldAllowPolls)
                // The button is tinted with the link colour while the draft has a poll, and with
                // the default button colour otherwise.
                addPollButton.setColorFilter(if (options.isNotEmpty()) colors.link else default, PorterDuff.Mode.SRC_IN)

                pollPreviewContainer.setVisible(options.isNotEmpty())

                // The preview shows unvoted, non-checkable options, at most
                // MAX_POLL_OPTIONS_VISIBLE of them.
                pollPreview.setOptions(
                    options = options,
                    hasVoted = false,
                    voteCount = 0,
                    color = colors.link,
                    checkable = false,
                    limit = MAX_POLL_OPTIONS_VISIBLE
                )
            }
        }
    }

    /**
     * Forwards results so the manager can emit the response that onCreate observes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        permissionManager.handle(requestCode, permissions, grantResults)

    /**
     * Builder for [StreamPostEditorFragment].
     */
    class Builder(streamId: Int, postId: Int) : FragmentBuilder<StreamPostEditorFragment> {
        // Stream and post ids are always set; text and files are optional extras.
        private val arguments = Bundle().apply {
            putInt(ARG_STREAM_ID, streamId)
            putInt(ARG_POST_ID, postId)
        }

        // A null text is stored as is, and the fragment then reads sharedText as null.
        fun text(text: String?) = apply {
            arguments.putString(ARG_TEXT, text)
        }

        fun files(files: List<Uri>) = apply {
            // Copied into an ArrayList, because putParcelableArrayList requires one.
            arguments.putParcelableArrayList(ARG_FILE_URIS, ArrayList(files))
        }

        override fun build() = StreamPostEditorFragment().apply {
            // The bundle becomes the arguments that the lazy fields read.
            arguments = this@Builder.arguments
        }
    }

    companion object {
        /**
         * Bundle keys shared by Builder and the lazy argument fields.
         */
        private const val ARG_STREAM_ID = "stream_id"
        private const val ARG_POST_ID = "post_id"
        private const val ARG_TEXT = "text"
        private const val ARG_FILE_URIS = "file_uris"

        /**
         * These codes must differ from each other and from ComposerMediumActivity.REQUEST_VIEW_MEDIA,
         * because onActivityResult tells the results apart only by code.
         */
        private const val REQUEST_MENTION_IN_TEXT = 85
        private const val REQUEST_MENTION_IN_TITLE = 86
        private const val REQUEST_MEDIUM_SELECTION = 83
        private const val REQUEST_POLL_EDITOR = 84

        /**
         * Caps how many poll options the preview displays.
         */
        private const val MAX_POLL_OPTIONS_VISIBLE = 3

        /**
         * The draft autosaves every 10 seconds, and the upload service is started every 8 seconds
         * to pick up queued media.
         */
        private val AUTO_SAVE_INTERVAL = 10.seconds
        private val AUTO_UPLOAD_INTERVAL = 8.seconds
    }
}
