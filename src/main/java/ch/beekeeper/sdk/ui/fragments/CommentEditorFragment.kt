/*
 * Lets the user edit the text of an existing comment, including mentions of other users. Builder
 * puts the comment id into the fragment arguments, and onCreate loads the comment through
 * CommentController, closing the screen if none is found. A mention search typed in the
 * MentionEditText opens UserSelectorActivity, and onActivityResult adds the chosen user back as a
 * mention. Saving starts from the menu or from the discard dialog and closes the screen once the
 * edit succeeds. Every later step reads the comment field, so onCreate must have set it first.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter
import ch.beekeeper.sdk.ui.controllers.CommentController
import ch.beekeeper.sdk.ui.customviews.MentionEditText
import ch.beekeeper.sdk.ui.dialogs.CommonDialogs
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.MentionUtils
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import kotterknife.bindView

class CommentEditorFragment : BaseFragment() {

    /**
     * Lazy, so context is read only once the fragment is attached; the controller is handed to
     * destroyer.own.
     */
    private val commentController by lazy { destroyer.own(CommentController(context!!)) }
    private val userSuggestionAdapter by lazy { UserSuggestionAdapter(context!!, glide) }

    private val editText by bindView<MentionEditText>(R.id.edit_text)

    lateinit var comment: Comment

    override val layoutResource: Int = R.layout.edit_comment_fragment

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val commentId = args.getInt(ARG_COMMENT_ID)

        val comment = commentController.getComment(commentId)
        if (comment != null) {
            this.comment = comment
        } else {
            finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen is closing when no comment exists for the id; its view is created all the same.
        if (!this::comment.isInitialized) return

        editText.setAdapter(userSuggestionAdapter)
        // A threshold of 1 makes suggestions start after a single typed character.
        editText.threshold = 1

        // A null comment text is shown as empty, and mentions are drawn in the link colour.
        editText.setText(MentionUtils.getTextForEditor(comment.text ?: "", comment.mentionDetails, colors.link))
        editText.requestFocus()

        // Each search request from the edit text opens the user selector with that search term.
        // Its result comes back to onActivityResult under REQUEST_MENTION_IN_COMMENT.
        viewRestarter.own(
                RestarterUtil.attach(editText.searchRequests) { search: String ->
                    startActivityForResult(UserSelectorActivity.IntentBuilder(context!!)
                            .title(getString(R.string.title_mention_users))
                            .search(search)
                            .build(), REQUEST_MENTION_IN_COMMENT)
                }
        )
    }

    // endregion

    // region Options menu

    override fun onCreateOptionsMenu(menu: Menu) {
        inflateMenu(menu, R.menu.comment_editor_fragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menubtn_save_comment -> {
                saveComment()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // endregion

    // region Requests

    private fun saveComment() {
        // The screen closes only when the edit succeeds. On failure,
        // R.string.error_failed_save_comment is passed on as the error message.
        handleActionPromise(
                commentController.editComment(comment.id, commentText)
                        .done {
                            finish()
                        }
                        .handleBlocking(this),
                R.string.error_failed_save_comment
        )
    }

    // endregion

    // region Back press handling

    override fun handleBackPressed(): Boolean {
        // This compares the saving form of the edited text with the stored text, with null taken
        // as empty. Any change, even one added space, shows the discard dialog and returns true to
        // consume the back press. Unchanged text records the cancel with false and lets back
        // proceed.
        return if (commentText != (comment.text ?: "")) {
            showEditCommentDiscardWarning()
            true
        } else {
            analytics.trackCommentEditingCanceled(comment.id, false)
            false
        }
    }

    // endregion

    // region Helpers

    private val commentText
        get() = MentionUtils.getTextForSaving(editText.text)

    private fun showEditCommentDiscardWarning() {
        // The first callback saves. The second records the cancel with true and closes the screen
        // without saving.
        CommonDialogs.createDiscardWarning(context!!, { saveComment() }, {
            analytics.trackCommentEditingCanceled(comment.id, true)
            finish()
        }).showIfPossible()
    }

    // endregion

    // region Route result callback

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results with data are used. The user and display names must be present,
        // since !! throws otherwise, while the search may be null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_MENTION_IN_COMMENT) {
                editText.addMention(
                        data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name")!!,
                        data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name")!!,
                        data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search")
                )
            }
        }
    }

    // endregion

    companion object {
        /**
         * This is the request code that onActivityResult matches.
         */
        private const val REQUEST_MENTION_IN_COMMENT = 1

        private const val ARG_COMMENT_ID = "comment_id"

    }

    // region Args

    class Builder(commentId: Int) : FragmentBuilder<CommentEditorFragment> {
        /**
         * The id is stored under ARG_COMMENT_ID, which onCreate reads back through args.
         */
        private val arguments = Bundle().apply {
            putInt(ARG_COMMENT_ID, commentId)
        }

        override fun build(): CommentEditorFragment {
            return CommentEditorFragment().apply { arguments = this@Builder.arguments }
        }
    }

    // endregion
}
