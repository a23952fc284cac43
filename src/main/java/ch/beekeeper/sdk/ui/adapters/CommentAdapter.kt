/*
 * Binds Comment items to rows and passes taps on row controls to listeners set by the owner; each
 * listener gets the comment looked up at tap time. A tap on the translate button toggles an inline
 * translation. The first toggle for a comment asks the TranslationController for its translation,
 * keeps that data for reuse and attaches it to the adapter's restarter, so arriving results redraw
 * the list. The highlighted id and the map of shown translations are read during every bind, so
 * every change to them calls notifyDataSetChanged.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.CommentTranslation
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.LinkifyTextView
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.LanguageUtils
import ch.beekeeper.sdk.ui.utils.MentionUtils
import ch.beekeeper.sdk.ui.utils.QuantityStrings
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import com.bumptech.glide.RequestManager

import java.util.Locale

import javax.inject.Inject

import kotterknife.bindView

/**
 * Rows of a post's comments: author, time, text with mentions, like button, like counter and the
 * action menu button. One comment can be highlighted, for example when opened from a
 * notification. Comments in another language than the app can be translated inline when the tenant
 * allows it.
 */
class CommentAdapter(
    private val context: Context,
    private val translationController: TranslationController,
    private val glide: RequestManager
) : ListDataAdapter<Comment>() {

    /**
     * Injected in init; holder init and every bind read the link colour.
     */
    @Inject
    lateinit var colors: BeekeeperColors

    /**
     * Gives the feature flags that decide whether the translate button shows.
     */
    @Inject
    lateinit var preferences: UserPreferences

    /**
     * Rows compare this against Comment.id when they are bound; setting it redraws all rows.
     */
    var highlightedCommentId: Int? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The listeners are optional; a tap with no listener set does nothing.
     */
    private var avatarClickListener: ((String) -> Unit)? = null
    private var actionButtonClickListener: ((Comment) -> Unit)? = null
    private var likeCounterClickListener: ((Comment) -> Unit)? = null
    private var likeButtonClickListener: ((Comment) -> Unit)? = null

    /**
     * Translations shown, by comment id. Each is watched while the adapter is started, so a row
     * updates when its translation arrives.
     */
    private val translations = mutableMapOf<Int, SingleItemData<CommentTranslation>>()

    /**
     * Every translation loaded so far, by comment id, so each is attached to the restarter only once.
     */
    private val loadedTranslations = mutableMapOf<Int, SingleItemData<CommentTranslation>>()

    /**
     * Fills colors and preferences before any holder is created, since holder init reads them.
     */
    init {
        injectDependencies(context)
    }

    /**
     * Receives the profile name of the comment's author.
     */
    fun setAvatarClickListener(listener: (String) -> Unit) {
        avatarClickListener = listener
    }

    fun setActionButtonClickListener(listener: (Comment) -> Unit) {
        actionButtonClickListener = listener
    }

    fun setLikeCounterClickListener(listener: (Comment) -> Unit) {
        likeCounterClickListener = listener
    }

    fun setLikeButtonClickListener(listener: (Comment) -> Unit) {
        likeButtonClickListener = listener
    }

    /**
     * The list position of the comment, counting the header row, or null if it is not loaded.
     */
    fun getPositionOfComment(commentId: Int): Int? {
        // Scans the loaded comments in order and returns the first valid match, mapped through
        // getPositionForIndex; invalid comments, such as deleted ones, never match.
        for (index in 0 until count) {
            val comment = getItemAt(index)
            if (comment.isValid && comment.id == commentId) {
                return getPositionForIndex(index)
            }
        }
        return null
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(parent)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).setComment(getItemAt(position))
    }

    /**
     * Toggles the comment's translation. If one is shown, removing it from translations hides it.
     * Otherwise the data loaded earlier is reused, or new data is made and attached to the
     * restarter, and the controller is asked to update it. Example: the first tap loads and shows,
     * the second hides, and the third shows again with the same data object, without a second
     * attach.
     */
    private fun toggleTranslation(comment: Comment) {
        if (translations.remove(comment.id) == null) {
            // getOrPut keeps one data object per comment id, so the restarter never gets a second
            // listener for the same comment.
            val data = loadedTranslations.getOrPut(comment.id) {
                translationController.getCommentTranslation(comment.id).also { created ->
                    restarter.own(RestarterUtil.attach(created) { notifyDataSetChanged() })
                }
            }
            translations[comment.id] = data
            // Called on every show, including when the data was loaded earlier.
            translationController.update(data)
        }
        notifyDataSetChanged()
    }

    private inner class ViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.comment_item, parent) {
        private val avatar: AvatarView by bindView(R.id.comment_avatar)
        private val displayName: TextView by bindView(R.id.comment_display_name)
        private val time: TextView by bindView(R.id.comment_time)
        private val text: LinkifyTextView by bindView(R.id.comment_text)
        private val translateButton: TextView by bindView(R.id.comment_translate)
        private val translatedText: TextView by bindView(R.id.comment_translated_text)
        private val likeButton: TextView by bindView(R.id.comment_like_button)
        private val likeCounter: TextView by bindView(R.id.comment_like_counter)
        private val actionButton: View by bindView(R.id.comment_action)

        private val highlightColor by lazy { ColorUtils.adjustAlpha(colors.link, HIGHLIGHT_ALPHA) }

        init {
            text.movementMethod = LinkMovementMethod.getInstance()
            text.setLinkTextColor(colors.link)
            likeButton.setTextColor(colors.link)
            translateButton.setTextColor(colors.link)

            // Rows without a position (being removed or laid out) and invalid comments drop the
            // click.
            avatar.setOnClickListener {
                // Only non-empty profile names reach the listener.
                currentComment()?.profile?.takeIf { it.isNotEmpty() }?.let { avatarClickListener?.invoke(it) }
            }
            actionButton.setOnClickListener { currentComment()?.let { actionButtonClickListener?.invoke(it) } }
            likeCounter.setOnClickListener { currentComment()?.let { likeCounterClickListener?.invoke(it) } }
            likeButton.setOnClickListener { currentComment()?.let { likeButtonClickListener?.invoke(it) } }
            translateButton.setOnClickListener { currentComment()?.let { toggleTranslation(it) } }
        }

        private fun currentComment(): Comment? {
            // NO_POSITION means the holder is not bound to an item at this moment.
            val position = adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return null
            return getItem(position)?.takeIf { it.isValid }
        }

        fun setComment(comment: Comment) {
            avatar.setAvatarUrl(comment.avatar, glide)
            displayName.text = comment.displayName.wrapEmojis(context)
            time.text = DateUtils.getFormattedTimestamp(context, comment.created)
            // A null text shows as empty; mentions take the link colour.
            text.text = MentionUtils.addMentions(comment.text ?: "", comment.mentionDetails, colors.link)

            likeButton.setText(if (comment.isLikedByUser) R.string.btn_unlike else R.string.btn_like)
            likeCounter.text = QuantityStrings.get(context, R.plurals.label_likes_count, comment.likeCount)
            // With zero likes the counter is hidden.
            likeCounter.setVisible(comment.likeCount > 0)

            updateTranslation(comment)

            // Set on every bind, so a recycled row loses the highlight left from its previous
            // comment.
            itemView.setBackgroundColor(if (comment.id == highlightedCommentId) highlightColor else Color.TRANSPARENT)
        }

        /**
         * The button names both languages, for example "Deutsch → English".
         */
        private fun updateTranslation(comment: Comment) {
            val appLanguage = LanguageUtils.getAppLanguage(context)
            // Only a language detection marked reliable counts; otherwise no translate button
            // shows.
            val commentLanguage = comment.languageInformation?.takeIf { it.reliable }?.normalizedLanguage
            // Example: with the flag on, a reliable "de" comment in an app set to "en" shows the
            // button, while an "en" comment in the same app does not.
            val canTranslate = preferences.featureFlags.isInlineTranslationEnabled() &&
                commentLanguage != null &&
                commentLanguage != appLanguage

            translateButton.setVisible(canTranslate)
            if (canTranslate) {
                // commentLanguage is non-null here because canTranslate checked it.
                translateButton.text = "${getLanguageName(commentLanguage!!)} → ${getLanguageName(appLanguage)}"
            }

            // The translation replaces the original text while it is shown.
            val translatedCommentText = translations[comment.id]?.item?.text?.takeIf { canTranslate }
            // If the translation is missing or empty, or translating is no longer allowed, the
            // original text shows even while the translation is toggled on.
            translatedText.setVisible(!translatedCommentText.isNullOrEmpty())
            text.setVisible(translatedCommentText.isNullOrEmpty())
            if (!translatedCommentText.isNullOrEmpty()) {
                translatedText.text = MentionUtils.addMentions(translatedCommentText, comment.mentionDetails, colors.link).wrapEmojis(context)
            }
        }

        private fun getLanguageName(language: String): String {
            // Names the language in that language itself, so "de" gives "Deutsch" and "en" gives
            // "English".
            val locale = Locale(language)
            return locale.getDisplayLanguage(locale)
        }
    }

    companion object {
        /**
         * Alpha applied to the link colour for the highlighted row's background.
         */
        private const val HIGHLIGHT_ALPHA = 0.1f
    }
}
