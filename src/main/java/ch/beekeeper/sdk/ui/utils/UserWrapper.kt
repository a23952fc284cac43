/*
 * Parses a user from JSON and builds an editable list of profile fields for it. Depending on the
 * feature flags, synthetic name, email and mobile fields come first, followed by the user's own
 * custom fields. The synthetic fields read and write the parsed User directly, so edits made
 * through customFields change user itself.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context
import ch.beekeeper.sdk.core.model.ConfigObject
import ch.beekeeper.sdk.core.model.ProfileField
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import ch.beekeeper.sdk.ui.R

class UserWrapper(context: Context, userJson: String, featureFlags: ConfigObject.FeatureFlags) {

    val user: User = GsonUtil.gson.fromJson(userJson, User::class.java)
    val avatar: String? get() = user.avatar
    val customFields = mutableListOf<ProfileField>()

    init {
        // The name field is the only synthetic field marked required, and its key is empty.
        if (featureFlags.canEditName()) {
            customFields.add(object : FakeProfileField() {
                init {
                    label = context.getString(R.string.label_username)
                    type = "text"
                    key = ""
                    isRequired = true
                }
                override var value: String?
                    get() = user.name
                    set(value) {
                        // A null name is stored as an empty string, while email and mobile below
                        // store null as is.
                        user.name = value ?: ""
                    }
            })
        }
        if (featureFlags.canEditEmail()) {
            customFields.add(object : FakeProfileField() {
                init {
                    label = context.getString(R.string.label_email)
                    type = "email"
                    key = "email"
                }
                override var value: String?
                    get() = user.email
                    set(value) {
                        user.email = value
                    }
            })
        }
        if (featureFlags.canEditMobile()) {
            customFields.add(object : FakeProfileField() {
                init {
                    label = context.getString(R.string.label_mobile)
                    type = "phone"
                    key = "mobile"
                }
                override var value: String?
                    get() = user.mobile
                    set(value) {
                        user.mobile = value
                    }
            })
        }
        // The final order is name, email, mobile (each only if allowed), then the user's custom
        // fields.
        customFields.addAll(user.customFields)
    }

    /**
     * This writes into user, so the avatar getter above reads the new value back.
     */
    fun setAvatar(avatarUrl: String?) {
        user.avatar = avatarUrl
    }

    /**
     * Provides the defaults of not required and editable. The name field's own init block runs
     * after this one, which is how it overrides isRequired.
     */
    private open class FakeProfileField : ProfileField() {
        init {
            isRequired = false
            isEditable = true
        }
    }
}
