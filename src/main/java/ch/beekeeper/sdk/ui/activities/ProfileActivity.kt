/*
 * Shows one user's profile in a collapsing header with an avatar, stats, custom fields and a "last
 * seen" line, plus actions to message, call, edit or create a QR login. onCreate picks the profile
 * name from the intent or the current user, wraps the profile and current user in lazily built
 * data holders, and hooks both to updateViews so any change redraws the screen. Two DataLoaders
 * refresh those holders through the controllers, and their promises feed one shared
 * LoadingIndicator. The app bar's scroll offset fades header content in or out, and that
 * visibility also decides whether the avatar pulse animates.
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
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.core.utils.extensions.detachFromRealm
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.ProfileController
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.ProfileFieldView
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.PhoneUtils
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.integer
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotterknife.bindView
import org.jdeferred.Promise

class ProfileActivity : BaseActivity() {

    private val profileNameParam: String? by lazy { extras.getString(EXTRA_PROFILE_NAME) }
    private val shouldOpenEditor: Boolean by lazy { extras.getBoolean(EXTRA_OPEN_EDITOR) }
    private val newAvatar: Uri? by lazy { extras.getParcelable<Uri>(EXTRA_AVATAR) }
    /**
     * Set in onCreate before profileData is first read, and replaced when the editor returns a new
     * user name.
     */
    private lateinit var profileName: String

    internal val userController: UserController by lazy { destroyer.own(UserController(context)) }
    internal val profileController by lazy { destroyer.own(ProfileController(context)) }
    /**
     * Built on first access from the profileName at that moment, so a later change to profileName
     * does not move this wrapper; onActivityResult calls setData for that.
     */
    internal val profileData by lazy { SingleItemWrapper(profileController.getProfile(profileName)) }
    internal val userData by lazy { userController.currentUser }
    private lateinit var profileLoader: DataLoader
    private lateinit var userLoader: DataLoader
    /**
     * Both loaders attach their update promises here, so its progress state covers profile and
     * user refreshes together.
     */
    internal val loadingIndicator = LoadingIndicator()

    private val pulseAnimation1 by lazy { createPulseAnimation(pulse1) }
    private val pulseAnimation2 by lazy { createPulseAnimation(pulse2) }
    /**
     * Read by each pulse animation's end callback: true restarts the cycle, false hides the view,
     * so stopping only ends the loop after the current cycle.
     */
    private var pulseAnimationRunning = false
    /**
     * Starts true to match the expanded app bar; holds the last header visibility the offset
     * listener acted on, and updatePulse uses it to decide whether to animate.
     */
    private var toolbarContentVisibleBefore: Boolean = true
    /**
     * True until a profile item exists and reports itself complete; this gates the stats, the
     * loading spinner and the message button.
     */
    private val isProfileIncomplete
        get() = profileData.hasItem().not() ||
                profileData.item!!.isComplete.not()

    /**
     * Runs when the avatar fade finishes, so the pulse starts or stops only after the header has
     * settled.
     */
    private val fadeListener = object : AnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            updatePulse()
        }
    }
    /**
     * Gives 0 instead of the message icon when the profile is incomplete, is the viewer's own, or
     * chat creation is off; the icon is applied in updateFloatingActionButton.
     */
    private val floatingActionButtonIcon get() = if (isProfileIncomplete || isMe || isChatCreationDisabled) {
        0
    } else {
        R.drawable.ic_add_message_black_24dp
    }

    private val isChatCreationDisabled
        get() = preferences.featureFlags.isChatCreationEnabled.not()

    private val isProfileEditable
        get() = isMe

    /**
     * Own profile means both items are loaded and their names match; while either is missing this
     * is false.
     */
    private val isMe
        get() = profileData.hasItem() &&
                userData.hasItem() &&
                profileData.item!!.name == userData.item!!.name

    /**
     * A missing item makes the bot check fall back to false, so the button needs a loaded non-bot
     * profile, a feature flag and a device that can place calls.
     */
    private val isCallButtonVisible
        get() = profileData.hasItem() &&
                isMe.not() &&
                preferences.featureFlags.showCallButtonOnProfile() &&
                profileData.item?.isBot?.not() ?: false &&
                PhoneUtils.canCallPhoneNumbers(context)

    private val isCallButtonEnabled
        get() = profileData.item?.phoneNumber != null

    /**
     * Offered only for someone else's profile that is flagged as managed by the viewer.
     */
    private val canGenerateQRLoginCode
        get() = profileData.hasItem() &&
                isMe.not() &&
                profileData.item!!.isManagedByMe

    private val avatarSize by lazy { integer(R.integer.avatar_compress_size_in_pixels) }

    override val transitionOut: Int
        get() {
            return R.anim.slide_out_bottom
        }

    /**
     * The screen needs the header views before setTitle and the bound views can be used, so
     * setContentView comes before any setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a session the activity closes before inflating anything.
        if (!isAuthenticated) {
            return finish()
        }

        setContentView(R.layout.profile_activity)
        setTitle("")

        // Without a name in the intent the viewer's own profile is shown; if the current user is
        // not loaded either, there is nothing to show and the activity finishes.
        val name = profileNameParam ?: userData.item?.profile
        if (name != null) {
            profileName = name

            // Both holders are hooked to updateViews before the loaders are created, so the first
            // loaded data redraws the screen.
            restarter.own(RestarterUtil.attach(userData, ::updateViews))
            restarter.own(RestarterUtil.attach(profileData, ::updateViews))

            setupLoadingIndicator()
            setupDataLoading()
            setupToolbar()
            setupPulse()
            setupAvatarClickListener()
            setupFloatingActionButton()

            // The editor opens only on a fresh start, so recreation such as rotation does not open
            // it a second time.
            if (!isRecreated && shouldOpenEditor) {
                openProfileEditor(newAvatar)
            }
        } else {
            finish()
        }
    }

    /**
     * An incomplete profile is always fetched; a complete one only when the controller reports it
     * should update. The user is refreshed only on that same kind of check.
     */
    private fun setupDataLoading() {
        profileLoader = restarter.own(DataLoader(context) {
            if (isProfileIncomplete) {
                loadProfile(it)
            } else {
                profileController.shouldUpdate(profileData).onTrue {
                    loadProfile(it)
                }
            }
        })

        userLoader = restarter.own(DataLoader(context) {
            userController.shouldUpdate(userData).onTrue {
                userController.update(userData).attachTo(loadingIndicator)
            }
        })
    }

    /**
     * The DataLoader's lambda argument comes in as retryCount, and a failure is surfaced only when
     * it is 0. A not-found error replaces this screen with the missing-profile screen; any other
     * error goes to the error handler.
     */
    private fun loadProfile(retryCount: Int): Promise<Unit, BeekeeperServiceException, Unit> {
        return profileController.update(profileData)
                .fail { e ->
                    if (retryCount == 0) {
                        if (e.isNotFoundError) {
                            showMissingProfile()
                        } else {
                            errorHandler.handle(e, R.string.error_failed_to_load_profile)
                        }
                    }
                }
                .attachTo(loadingIndicator)
    }

    private fun showMissingProfile() {
        MissingProfileActivity.IntentBuilder(context)
                .build()
                .startActivity(this)
        finish()
    }

    /**
     * Each view gets its own looping animation: on end it restarts with no offset while
     * pulseAnimationRunning is true; otherwise it hides the view and clears the animation.
     */
    private fun createPulseAnimation(view: View): Animation {
        val animation = AnimationUtils.loadAnimation(context, R.anim.avatar_pulse)
        animation.setAnimationListener(object : AnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                if (pulseAnimationRunning) {
                    // Resets the half-cycle offset that updatePulseAnimation gives the second
                    // pulse, so the stagger applies only to its first cycle.
                    animation.startOffset = 0
                    view.startAnimation(animation)
                } else {
                    view.alpha = 0f
                    view.clearAnimation()
                }
            }
        })

        return animation
    }

    private fun setupToolbar() {
        collapsingToolbar.setExpandedTitleGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBarTitle)
        // verticalOffset is 0 when fully expanded and negative while collapsing, so -10 keeps the
        // content shown and -25 hides it. Fades run only when that state flips, not on every
        // scroll tick.
        appBar.addOnOffsetChangedListener { _, verticalOffset ->
            // Header content stays visible only while the app bar is (nearly) fully expanded
            val showVisibleContent = verticalOffset > -20
            if (showVisibleContent != (toolbarContentVisibleBefore)) {
                toolbarContentVisibleBefore = showVisibleContent
                if (showVisibleContent) {
                    AnimationUtils.fadeIn(displayNameExtension)
                    AnimationUtils.fadeIn(secondaryHeaderContent)
                    AnimationUtils.fadeIn(avatar, fadeListener)
                } else {
                    AnimationUtils.fadeOut(displayNameExtension)
                    AnimationUtils.fadeOut(secondaryHeaderContent)
                    AnimationUtils.fadeOut(avatar, fadeListener)
                }
            }
        }
    }

    /**
     * Header text, stats and dividers use the contrast color over the main color, so the two stay
     * readable together after a theme change.
     */
    override fun applyThemeColors() {
        super.applyThemeColors()

        collapsingToolbar.setContentScrimColor(colors.main)
        collapsingToolbar.setBackgroundColor(colors.main)
        collapsingToolbar.setCollapsedTitleTextColor(colors.mainContrast)
        collapsingToolbar.setExpandedTitleColor(colors.mainContrast)
        displayNameExtension.setTextColor(colors.mainContrast)
        postsCount.setTextColor(colors.mainContrast)
        commentsCount.setTextColor(colors.mainContrast)
        likesCount.setTextColor(colors.mainContrast)
        statPostsLabel.setTextColor(colors.mainContrast)
        statCommentsLabel.setTextColor(colors.mainContrast)
        statLikesLabel.setTextColor(colors.mainContrast)
        statDivider1.setBackgroundColor(colors.mainContrast)
        statDivider2.setBackgroundColor(colors.mainContrast)
    }

    private fun setupPulse() {
        pulse1.setColorFilter(colors.mainContrast)
        pulse2.setColorFilter(colors.mainContrast)
    }

    /**
     * The image viewer opens only when the avatar has versions with a non-empty URL; a tap with no
     * loaded profile does nothing.
     */
    private fun setupAvatarClickListener() {
        avatar.setOnClickListener {
            profileData.item?.let {
                val versions = it.avatarVersions
                if (versions != null && versions.url.isNotEmpty()) {
                    ImagesActivity.IntentBuilder(context)
                            .image(versions, avatarSize)
                            .title(it.displayName)
                            .subtitle(it.displayNameExtension ?: "")
                            .build()
                            .startActivity(this)
                }
            }
        }
    }

    /**
     * The analytics event needs the loaded profile's id, but the conversation opens whether or not
     * the profile is loaded.
     */
    private fun setupFloatingActionButton() {
        floatingActionButton.setOnClickListener {
            if (profileData.hasItem()) {
                analytics.trackConversationCreatedWithUserId(profileData.item!!.id!!)
            }
            openConversationWithUser()
        }
    }

    private fun setupLoadingIndicator() {
        restarter.own(RestarterUtil.attach(loadingIndicator.onChanged) {
            updateLoadingIndicator()
        })
    }

    private fun updateLoadingIndicator() {
        if (shouldShowLoadingIndicator()) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * Background refreshes of a complete profile stay silent; the spinner shows only while data is
     * loading and the profile is still incomplete.
     */
    private fun shouldShowLoadingIndicator(): Boolean =
            loadingIndicator.isInProgress && isProfileIncomplete

    private fun openConversationWithUser() {
        LinkHandler.handle(context, "/message/new/${profileName}")
    }

    /**
     * Loading state and button icon are refreshed on every change; the rest needs both items, and
     * without them the fields, title and icon are cleared.
     */
    private fun updateViews() {
        updateLoadingIndicator()
        updateFloatingActionButton()

        if (profileData.hasItem() && userData.hasItem()) {
            fieldsContainer.setVisible(true)
            // Assigning title goes through the setTitle override, so the collapsing toolbar gets
            // the name too.
            title = profileData.item!!.displayName
            displayNameExtension.text = profileData.item!!.displayNameExtension
            avatar.setAvatarUrl(profileData.item!!.avatar, glide)

            // Stats show only for a complete profile; nothing here hides them again once shown.
            if (isProfileIncomplete.not()) {
                updateSecondaryContent()
            }

            updateFields()
            updatePulse()
            updateLastSeen()
            // Re-runs onCreateOptionsMenu so edit, call and QR items match the newly loaded data.
            invalidateOptionsMenu()
        } else {
            fieldsContainer.setVisible(false)
            title = ""
            floatingActionButton.setImageResource(0)
        }
    }

    private fun updateSecondaryContent() {
        secondaryHeaderContent.setVisible(true)
        statsContainer.setVisible(true)
        postsCount.text = profileData.item!!.totalPosts.toString()
        commentsCount.text = profileData.item!!.totalComments.toString()
        likesCount.text = profileData.item!!.totalLikes.toString()
    }

    /**
     * Reuses existing field views and only adds or removes to match the field count, then binds by
     * index. With 3 fields and 5 children, two views are removed from the front and indices 0 to 2
     * are rebound.
     */
    private fun updateFields() {
        val childCount = profileData.item!!.customFields.size

        while (fieldsContainer.childCount < childCount) {
            fieldsContainer.addView(ProfileFieldView(context))
        }

        while (fieldsContainer.childCount > childCount) {
            fieldsContainer.removeViewAt(0)
        }

        profileData.item!!.customFields.forEachIndexed { index, field ->
            (fieldsContainer.getChildAt(index) as ProfileFieldView).setField(field, false)
        }
    }

    /**
     * The pulse shows only on the viewer's own profile with the employee badge flag; it animates
     * only while the header content is visible.
     */
    private fun updatePulse() {
        val showPulse = profileData.hasItem() && isMe && preferences.featureFlags.showEmployeeBadge()
        if (showPulse) {
            updatePulseAnimation(toolbarContentVisibleBefore)
        }
        pulse1.setVisible(showPulse)
        pulse2.setVisible(showPulse)
    }

    /**
     * Repeating the current state does nothing, so calls from scrolling and data updates do not
     * restart running animations. Stopping only clears the flag and the loops end themselves.
     */
    private fun updatePulseAnimation(animate: Boolean) {
        if (pulseAnimationRunning == animate) {
            return
        }

        pulseAnimationRunning = animate
        if (animate) {
            pulse1.alpha = 1f
            pulse1.startAnimation(pulseAnimation1)

            // Puts the second pulse half a cycle behind the first; a 1000 ms duration would give a
            // 500 ms offset.
            pulseAnimation2.startOffset = pulseAnimation2.duration / 2
            pulse2.alpha = 1f
            pulse2.startAnimation(pulseAnimation2)
        }
    }

    private fun updateFloatingActionButton() {
        floatingActionButton.setImageResource(floatingActionButtonIcon)
    }

    /**
     * Hidden for the viewer's own profile, for bots and when no "used" time is known; otherwise
     * the formatted time is inserted into the label string.
     */
    private fun updateLastSeen() {
        val profile = profileData.item!!

        if (profile.used != null && isMe.not() && profile.isBot.not()) {
            lastSeenTime.setVisible(true)
            val lastSeen = getString(R.string.label_profile_last_seen)
            val lastSeenTimestamp = DateUtils.getFormattedTimestamp(context, profile.used!!)
            val result = StringFormatter.format(lastSeen, lastSeenTimestamp)
            lastSeenTime.text = result
        } else {
            lastSeenTime.setVisible(false)
        }
    }

    /**
     * Stops the pulse loop when leaving the foreground; it starts again the next time updatePulse
     * runs while the header content is visible.
     */
    override fun onPause() {
        super.onPause()
        updatePulseAnimation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        inflateMenu(menu, R.menu.profile_activity)
        menu.findItem(R.id.menubtn_edit_profile).isVisible = isProfileEditable
        // The call item needs a phone number as well as the visibility conditions.
        menu.findItem(R.id.menubtn_call_phone).isVisible = isCallButtonVisible && isCallButtonEnabled
        menu.findItem(R.id.menubtn_qr_onboard).isVisible = canGenerateQRLoginCode
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menubtn_edit_profile -> openProfileEditor()
            R.id.menubtn_call_phone -> callPhoneNumber()
            R.id.menubtn_qr_onboard -> openQrOnBoarding()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Needs the current user loaded; the editor gets a copy detached from Realm together with any
     * avatar URI from the intent.
     */
    private fun openProfileEditor(avatar: Uri? = null) {
        userData.item?.let {
            startActivityForResult(
                    ProfileEditorActivity.IntentBuilder(
                            context = context,
                            user = it.detachFromRealm())
                            .avatar(avatar)
                            .build(),
                    REQUEST_EDIT_PROFILE
            )
        }
    }

    private fun callPhoneNumber() {
        profileData.item?.phoneNumber?.let {
            analytics.trackCallButtonClicked()
            PhoneUtils.callPhoneNumber(context, it)
        }
    }

    private fun openQrOnBoarding() {
        analytics.trackQrCodeAdminLogin()
        QrOnboardingActivity.IntentBuilder(context, profileName)
                .build()
                .startActivity(this)
    }

    /**
     * Mirrors every title onto the collapsing toolbar with emojis wrapped; the bound toolbar view
     * has to exist, so this must not run before setContentView.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        collapsingToolbar.title = title.wrapEmojis(context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_EDIT_PROFILE -> {
                // The editor returns the user name; the screen switches to that profile, points
                // the existing wrapper at the new profile data and reloads profile and user.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val userName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.ProfileEditorActivity.user_name")
                    if (userName != null) {
                        profileName = userName
                        profileData.setData(profileController.getProfile(profileName))
                        profileLoader.load()
                        userLoader.load()
                    }
                }
            }
        }
    }

    /**
     * Leaving out profileName also sets the open-editor flag, so this builder with no name shows
     * the viewer's own profile and opens the editor on top.
     */
    class IntentBuilder(context: Context, profileName: String? = null) {

        private val intent = Intent(context, ProfileActivity::class.java)
                .putExtra(EXTRA_PROFILE_NAME, profileName)
                .putExtra(EXTRA_OPEN_EDITOR, profileName == null)

        fun avatar(fileUri: Uri?): IntentBuilder {
            intent.putExtra(EXTRA_AVATAR, fileUri)
            return this
        }

        fun build(): Intent = intent
    }

    companion object {
        /**
         * transitionOut is an override, while this entry animation is exposed for callers that
         * start the activity.
         */
        val transitionIn: Int = R.anim.slide_in_bottom

        /**
         * Matches the editor result in onActivityResult.
         */
        private const val REQUEST_EDIT_PROFILE = 5
        private const val EXTRA_OPEN_EDITOR = "ch.beekeeper.sdk.ui.activities.ProfileActivity.openEditor"
        private const val EXTRA_AVATAR = "ch.beekeeper.sdk.ui.activities.ProfileActivity.avatar"
        private const val EXTRA_PROFILE_NAME = "ch.beekeeper.sdk.ui.activities.ProfileActivity.profileName"
    }

    /**
     * These views are looked up on first access, so they can only be used after setContentView in
     * onCreate.
     */
    private val avatar: AvatarView by bindView(R.id.profile_avatar)
    private val pulse1: ImageView by bindView(R.id.profile_pulse1)
    private val pulse2: ImageView by bindView(R.id.profile_pulse2)
    private val displayNameExtension: TextView by bindView(R.id.profile_display_name_extension)
    private val secondaryHeaderContent: View by bindView(R.id.secondary_header_content)
    private val statsContainer: View by bindView(R.id.profile_stats_container)
    private val postsCount: TextView by bindView(R.id.profile_stat_posts)
    private val commentsCount: TextView by bindView(R.id.profile_stat_comments)
    private val likesCount: TextView by bindView(R.id.profile_stat_likes)
    private val fieldsContainer: ViewGroup by bindView(R.id.profile_field_container)
    private val lastSeenTime: TextView by bindView(R.id.profile_last_seen_timestamp)
    private val floatingActionButton: ThemedFloatingActionButton by bindView(R.id.profile_send_message_fab)
    private val appBar: AppBarLayout by bindView(R.id.app_bar)
    private val collapsingToolbar: CollapsingToolbarLayout by bindView(R.id.collapsing_toolbar)
    private val statPostsLabel: TextView by bindView(R.id.profile_stat_posts_label)
    private val statCommentsLabel: TextView by bindView(R.id.profile_stat_comments_label)
    private val statLikesLabel: TextView by bindView(R.id.profile_stat_likes_label)
    private val statDivider1: View by bindView(R.id.profile_stat_divider1)
    private val statDivider2: View by bindView(R.id.profile_stat_divider2)
}
