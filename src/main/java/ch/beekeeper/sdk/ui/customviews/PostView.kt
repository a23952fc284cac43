package ch.beekeeper.sdk.ui.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.data.RealmSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.PostTranslation
import ch.beekeeper.sdk.core.model.PollOption
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ImagesActivity
import ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.LanguageUtils
import ch.beekeeper.sdk.ui.utils.MentionUtils
import ch.beekeeper.sdk.ui.utils.QuantityStrings
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import com.bumptech.glide.RequestManager

import io.realm.OrderedCollectionChangeSet

import java.util.Locale

import javax.inject.Inject

import kotterknife.bindView

/**
 * A stream post in full: author, time, labels, title and text with mentions, media gallery, file
 * and link attachments, poll, likes and the like and comment buttons. Posts in another language
 * than the app can be translated inline when the tenant allows it.
 *
 * Subclasses change the presentation through the open update functions, which all read the post
 * from postData.
 */
@SuppressLint("ViewConstructor")
open class PostView(
    context: Context,
    private val translationController: TranslationController,
    private val glide: RequestManager
) : FrameLayout(context) {

    @Inject
    lateinit var colors: BeekeeperColors

    @Inject
    lateinit var preferences: UserPreferences

    /**
     * The post shown. Changes of the stored post update the views while this view is attached.
     */
    protected val postData = RealmSingleItemData<Post>()

    protected val avatarView: AvatarView by bindView(R.id.stream_post_avatar)
    protected val displayName: TextView by bindView(R.id.stream_post_display_name)
    protected val nameExtension: TextView by bindView(R.id.stream_post_display_name_extension)
    protected val timeView: TextView by bindView(R.id.stream_post_time)
    protected val labelView: TextView by bindView(R.id.stream_post_labels)
    protected val stickyView: View by bindView(R.id.stream_post_sticky)
    protected val lockedView: View by bindView(R.id.stream_post_locked)
    protected val actionIcon: View by bindView(R.id.stream_post_action)
    protected val title: TextView by bindView(R.id.stream_post_title)
    protected val text: TextView by bindView(R.id.stream_post_text)
    protected val translateButton: TextView by bindView(R.id.stream_post_translate)
    protected val translatedText: TextView by bindView(R.id.stream_post_translated_text)
    private val galleryView: PostGalleryView by bindView(R.id.stream_post_gallery)
    private val attachmentsView: LinearLayout by bindView(R.id.stream_post_attachments)
    protected val pollView: PollView by bindView(R.id.stream_post_poll)
    protected val pollOverlay: View by bindView(R.id.stream_post_poll_overlay)
    protected val pollButton: TextView by bindView(R.id.stream_post_poll_button)
    protected val likesStatus: TextView by bindView(R.id.stream_post_likes_status)
    private val likeButton: PostLikeButton by bindView(R.id.stream_post_like_button)
    protected val commentButton: View by bindView(R.id.stream_post_comment_button)

    /**
     * The poll button's background from the layout, kept so subclasses can remove it and put it
     * back.
     */
    protected val pollButtonBackground: Drawable?

    private val galleryAdapter: PostGalleryAdapter by lazy {
        PostGalleryAdapter(context, glide, dimen(R.dimen.material_std_dim_4dp).toFloat())
    }

    private val restarter = Restarter()

    private var markedLabel: String = ""
    private var pollListener: ((Int) -> Unit)? = null

    /**
     * Translation of the current post. It holds data only while the translation is shown, and
     * updates the views when the translation arrives.
     */
    private val translationData = SingleItemWrapper<PostTranslation>()
    private var isTranslationShown = false

    private val postChangeListener: (OrderedCollectionChangeSet?) -> Unit = { updateViews() }

    init {
        injectDependencies(context)
        setContentView(R.layout.post_view)

        pollButtonBackground = pollButton.background

        text.movementMethod = LinkMovementMethod.getInstance()
        text.setLinkTextColor(colors.link)
        stickyView.setBackgroundColor(colors.link)
        translateButton.setTextColor(colors.link)

        galleryView.setAdapter(galleryAdapter)
        // The cards size themselves, so the gallery pages by the same width. The gallery centres a
        // card by its own width, which is only known after layout.
        galleryView.post { galleryView.setItemWidth(MediumCardView.getItemWidth(context)) }

        translateButton.setOnClickListener { toggleTranslation() }
        // The likes count opens the list of who liked the post, where the tenant allows it.
        likesStatus.setOnClickListener {
            postData.item?.takeIf { preferences.featureFlags.canViewListOfLikes() }?.let {
                StreamPostLikesActivity.IntentBuilder(context, it.id).build().startActivity(context)
            }
        }

        // Only unvoted polls have checkable options; a check is a vote.
        pollView.setOnCheckedChangeListener { group, checkedId ->
            val option = group.findViewById<View>(checkedId)?.tag as? PollOption
            if (option != null && (postData.item?.isVoted == false)) {
                pollListener?.invoke(option.id)
            }
        }

        restarter.own(RestarterUtil.attach(galleryAdapter.clickedMedia) { openMedium(it) })
        restarter.own(RestarterUtil.attach(translationData) { updateTranslationViews() })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postData.addChangeListener(postChangeListener)
        restarter.start()
        updateViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        postData.removeChangeListener(postChangeListener)
        restarter.stop()
    }

    fun setPostData(post: Post?) {
        // Another post drops the translation shown for the previous one.
        if (post?.id != postData.item?.id) {
            isTranslationShown = false
            translationData.setData(null)
        }
        postData.setItem(post)
        galleryAdapter.setPost(post)
        updateViews()
    }

    /**
     * The label the stream is filtered by; it is highlighted among the post's labels.
     */
    fun setMarkedLabel(label: String) {
        markedLabel = label
        updateLabels()
    }

    fun setCurrentImageMap(currentImageMap: MutableMap<Int, Int>) {
        galleryAdapter.currentImageMap = currentImageMap
    }

    fun setOnLikeButtonClickListener(listener: () -> Unit) {
        likeButton.setOnClickListener { listener() }
    }

    open fun setOnCommentButtonClickListener(listener: ((View) -> Unit)?) {
        commentButton.setOnClickListener(listener?.let { OnClickListener { view -> it(view) } })
    }

    fun setActionButtonClickListener(listener: () -> Unit) {
        actionIcon.setOnClickListener { listener() }
    }

    /**
     * Receives the id of the option the user voted for.
     */
    fun setPollListener(listener: (Int) -> Unit) {
        pollListener = listener
    }

    open fun updateViews() {
        val post = postData.item ?: return

        avatarView.setAvatarUrl(post.avatar, glide)
        displayName.text = post.displayName.wrapEmojis(context)
        nameExtension.text = post.displayNameExtension
        nameExtension.setVisible(!post.displayNameExtension.isNullOrEmpty())
        timeView.text = getTimeLabelText()
        stickyView.setVisible(post.isSticky)
        lockedView.setVisible(post.isLocked)
        likeButton.isLiked = post.isLikedByUser
        // A locked post takes no new comments.
        commentButton.setVisible(!post.isLocked)

        val postTitle = post.title
        title.setVisible(!postTitle.isNullOrEmpty())
        title.text = (postTitle ?: "").wrapEmojis(context)

        updateLabels()
        updateText()
        updateMedia(post)
        updateAttachments(post)
        updatePoll()
        updateLikesStatus()
        updateTranslationViews()
    }

    open fun updateText() {
        val post = postData.item ?: return
        val postText = post.text
        if (postText.isNullOrEmpty()) {
            text.setVisible(false)
        } else {
            text.setVisible(true)
            setTextWithMentions(text, postText)
        }
    }

    open fun setTextWithMentions(textView: TextView, text: String) {
        val post = postData.item ?: return
        textView.text = MentionUtils.addMentions(text, post.mentionDetails, colors.link).wrapEmojis(context)
    }

    open fun updatePoll() {
        val post = postData.item ?: return
        val hasPoll = post.options.isNotEmpty()
        pollView.setVisible(hasPoll)
        if (hasPoll) {
            // Options can be voted on until the user has voted; then the results are shown.
            pollView.setOptions(post.options, post.isVoted, post.voteCount, colors.link, !post.isVoted && !post.isLocked)
        }
        pollOverlay.setVisible(false)
        pollButton.setVisible(false)
    }

    open fun updateLikesStatus() {
        val post = postData.item ?: return
        val likeCount = post.likeCount
        likesStatus.text = QuantityStrings.get(context, R.plurals.label_likes_count, likeCount)
        likesStatus.setVisible(likeCount > 0)
    }

    /**
     * The translate button shows the post's language and the app's language, for example
     * "Deutsch → English", and toggles between the original and the translated text.
     */
    open fun updateTranslationViews() {
        val post = postData.item
        val appLanguage = LanguageUtils.getAppLanguage(context)
        val postLanguage = post?.languageInformation?.takeIf { it.reliable }?.normalizedLanguage

        val canTranslate = post != null &&
            preferences.featureFlags.isInlineTranslationEnabled() &&
            postLanguage != null &&
            postLanguage != appLanguage

        translateButton.setVisible(canTranslate)
        if (canTranslate) {
            translateButton.text = "${getLanguageName(postLanguage!!)} → ${getLanguageName(appLanguage)}"
        }

        val translation = translationData.item?.takeIf { canTranslate }
        val translatedPostText = translation?.text
        translatedText.setVisible(!translatedPostText.isNullOrEmpty())
        if (translation != null && !translatedPostText.isNullOrEmpty()) {
            setTextWithMentions(translatedText, translatedPostText)
        }
        // The translation replaces the original text while it is shown.
        if (translation != null) {
            text.setVisible(false)
            translation.title?.takeIf { it.isNotEmpty() }?.let { title.text = it.wrapEmojis(context) }
        }
    }

    open fun getTimeLabelText(): CharSequence {
        val post = postData.item ?: return ""
        return DateUtils.getFormattedTimestamp(context, post.created)
    }

    private fun updateLabels() {
        val post = postData.item
        val labels = post?.labels?.map { it.string } ?: emptyList()
        labelView.setVisible(labels.isNotEmpty())

        // The marked label is drawn bold in the link colour, for example "#news · #events".
        val builder = SpannableStringBuilder()
        labels.forEachIndexed { index, label ->
            if (index > 0) builder.append(LABEL_SEPARATOR)
            val start = builder.length
            builder.append(label)
            if (label.equals(markedLabel, ignoreCase = true)) {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(ForegroundColorSpan(colors.link), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        labelView.text = builder
    }

    private fun updateMedia(post: Post) {
        galleryView.setVisible(post.media.isNotEmpty())
    }

    /**
     * Files first, then links, rebuilt on every update.
     */
    private fun updateAttachments(post: Post) {
        attachmentsView.removeAllViews()
        post.files.forEach { file ->
            attachmentsView.addView(FileAttachmentView(context).also { it.setAttachment(file) })
        }
        post.links.forEach { link ->
            attachmentsView.addView(LinkView(context, glide).also { it.setAttachment(link) })
        }
        attachmentsView.setVisible(attachmentsView.childCount > 0)
    }

    private fun openMedium(medium: Medium) {
        val post = postData.item ?: return
        ImagesActivity.IntentBuilder(context)
            .images(post.media, width / IMAGE_PREVIEW_WIDTH_DIVISOR)
            .selected(medium)
            .build()
            .startActivity(context)
    }

    private fun toggleTranslation() {
        val post = postData.item ?: return
        isTranslationShown = !isTranslationShown
        if (!isTranslationShown) {
            translationData.setData(null)
        } else {
            val data = translationController.getPostTranslation(post.id)
            translationData.setData(data)
            translationController.update(data)
        }
        updateViews()
    }

    private fun getLanguageName(language: String): String {
        val locale = Locale(language)
        return locale.getDisplayLanguage(locale)
    }

    companion object {
        private const val LABEL_SEPARATOR = " · "
        private const val IMAGE_PREVIEW_WIDTH_DIVISOR = 3
    }
}
