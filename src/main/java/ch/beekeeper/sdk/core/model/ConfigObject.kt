/*
 * Models a configuration object whose fields map to snake_case JSON keys through Gson's
 * SerializedName, with constructor defaults for every value. Nested classes group integration
 * keys, styling colours, general company data and feature flags. Feature flags are stored in
 * private fields and read only through accessors named after what the app may do. The object also
 * implements Updatable with its own timestamp and a fixed ten-minute maxAge, and isValid reports
 * whether the essential values are filled in.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.minutes

/**
 * The default limits are 200 group-chat users, 8 media per post, 2 GiB admin videos, 250 MiB other
 * videos and 10 MiB files.
 */
class ConfigObject(
    @SerializedName("feature_flags") val featureFlags: FeatureFlags = FeatureFlags(),
    val integrations: Integrations = Integrations(),
    val styling: Styling = Styling(),
    val general: General = General(),
    @SerializedName("max_users_in_group_chat") val maxUsersInGroupChat: Int = 200,
    @SerializedName("max_media_on_post") val maxMediaOnPost: Int = 8,
    @SerializedName("max_video_size_for_admins") private val maxVideoSizeForAdmins: Long = 2L * 1024 * 1024 * 1024,
    @SerializedName("max_video_size") private val maxVideoSize: Long = 250L * 1024 * 1024,
    @SerializedName("max_file_size") val maxFileSize: Long = 10L * 1024 * 1024,
): Updatable {

    /**
     * The subscribe key defaults to empty, and isValid treats an empty key as an invalid config.
     */
    class PubNub {
        @SerializedName("subscribe_key")
        val subscribeKey: String = ""
    }

    class Integrations {
        @SerializedName("pubnub") val pubNub: PubNub = PubNub()
    }

    /**
     * Colours are hex strings, and the app icon URL defaults to empty.
     */
    class Styling(
        @SerializedName("color") val color: String = "#3bacc0",
        @SerializedName("color_contrast") val colorContrast: String = "#ffffff",
        @SerializedName("color_background") val colorBackground: String = "#f0f0f0",
        @SerializedName("color_background_contrast") val colorBackgroundContrast: String = "#3f3f3f",
        @SerializedName("color_link") val colorLink: String = "#3bacc0",
        @SerializedName("color_link_contrast") val colorLinkContrast: String = "#ffffff",
        @SerializedName("appicon") val appIconUrl: String = "",
    )

    class General {
        val name: String = ""
        val url: String = ""
        @SerializedName("support_email")
        val supportEmail: String = ""
    }

    /**
     * Field names match the JSON keys directly, so they need no SerializedName. Only
     * chat_creation, share_buttons and show_like_details default to true.
     */
    class FeatureFlags(
        private val chat_creation: Boolean = true,
        private val chat_mark_read_unread: Boolean = false,
        private val chat_scroll_to_bottom: Boolean = false,
        private val company_privacy_policy: Boolean = false,
        private val edit_email: Boolean = false,
        private val edit_mobile: Boolean = false,
        private val edit_name: Boolean = false,
        private val edit_password: Boolean = false,
        private val employee_badge: Boolean = false,
        private val experimental_mobile_fingerprint_pin_locking: Boolean = false,
        private val external_search: Boolean = false,
        private val file_upload_on_mobile: Boolean = false,
        private val group_chat: Boolean = false,
        private val inline_translations: Boolean = false,
        private val photo_upload: Boolean = false,
        private val post_polls: Boolean = false,
        private val prevent_screenshots_on_mobile: Boolean = false,
        private val profile_call_button: Boolean = false,
        private val share_buttons: Boolean = true,
        private val shifts_display: Boolean = false,
        private val show_like_details: Boolean = true,
        private val show_video_duration: Boolean = false,
        private val track_api_latency: Boolean = false,
        private val video_upload: Boolean = false,
        private val video_upload_admin: Boolean = false,
        private val video_upload_on_mobile: Boolean = false,
        private val zendesk_on_mobile: Boolean = false,
    ) {
        fun showEmployeeBadge() = employee_badge

        fun showCallButtonOnProfile() = profile_call_button

        fun showCompanyPrivacyPolicy() = company_privacy_policy

        fun showVideoDuration() = show_video_duration

        fun allowsPhotoUpload() = photo_upload

        fun canEditName() = edit_name

        fun canEditEmail() = edit_email

        fun canEditPassword() = edit_password

        fun canEditMobile() = edit_mobile

        fun canPostPolls() = post_polls

        fun canCreateGroupChat() = group_chat

        // Mobile upload must be on. After that, either the general flag or the admin flag for an
        // admin user is enough. For example, with mobile on, general off, the admin flag on and
        // isAdmin false, the result is false.
        fun canUploadVideos(isAdmin: Boolean) = video_upload_on_mobile && (video_upload || (video_upload_admin && isAdmin))

        fun canMarkChatsAsReadOrUnread() = chat_mark_read_unread

        fun canShareContent() = share_buttons

        fun canUploadFiles() = file_upload_on_mobile

        fun canViewListOfLikes() = show_like_details

        fun isZendeskEnabled() = zendesk_on_mobile

        val isExternalSearchEnabled get() = external_search

        val isChatCreationEnabled get() = chat_creation

        fun isInlineTranslationEnabled() = inline_translations

        fun isScrollToBottomInChatsEnabled() = chat_scroll_to_bottom

        fun requiresPinLock() = experimental_mobile_fingerprint_pin_locking

        fun areScreenshotsDisallowed() = prevent_screenshots_on_mobile

        val isShiftsFeatureEnabled get() = shifts_display

        fun shouldTrackAPILatency() = track_api_latency
    }

    /**
     * Starts at 0 and is overridden from Updatable.
     */
    override var timestamp: Long = 0L

    override val maxAge: TimeValue
        get() = 10.minutes

    /**
     * For example, an admin gets 2147483648 bytes by default, and anyone else gets 262144000
     * bytes.
     */
    fun getMaxVideoUploadSize(isAdmin: Boolean) = if (isAdmin) maxVideoSizeForAdmins else maxVideoSize

    /**
     * A default-built ConfigObject is invalid, because both name and subscribe key are empty
     * strings.
     */
    val isValid get() = general.name.isNotEmpty() && integrations.pubNub.subscribeKey.isNotEmpty()
}
