package ch.beekeeper.sdk.ui.utils

import android.content.Context
import ch.beekeeper.sdk.core.model.ConfigObject
import ch.beekeeper.sdk.core.model.ProfileField
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import ch.beekeeper.sdk.ui.R

/**
 * Exposes an editable field list. Name, email and mobile come first when their feature flags allow
 * it, followed by the user's own custom fields.
 */
class UserWrapper(context: Context, userJson: String, featureFlags: ConfigObject.FeatureFlags) {

    val user: User = GsonUtil.gson.fromJson(userJson, User::class.java)
    val avatar: String? get() = user.avatar
    val customFields = mutableListOf<ProfileField>()

    init {
        if (featureFlags.canEditName()) {
            customFields.add(object : FakeProfileField() {
                override fun getLabel() = context.getString(R.string.label_username)
                override fun getType() = "text"
                override fun getKey() = ""
                override fun isRequired() = true
                override fun getValue() = user.name
                // Setters write straight into user, so edits show up in user and avatar reads.
                override fun setValue(value: String?) {
                    // A null name becomes an empty string, while email and mobile keep null.
                    user.name = value ?: ""
                }
            })
        }
        if (featureFlags.canEditEmail()) {
            customFields.add(object : FakeProfileField() {
                override fun getLabel() = context.getString(R.string.label_email)
                override fun getType() = "email"
                override fun getKey() = "email"
                override fun getValue() = user.email
                override fun setValue(value: String?) {
                    user.email = value
                }
            })
        }
        if (featureFlags.canEditMobile()) {
            customFields.add(object : FakeProfileField() {
                override fun getLabel() = context.getString(R.string.label_mobile)
                override fun getType() = "phone"
                override fun getKey() = "mobile"
                override fun getValue() = user.mobile
                override fun setValue(value: String?) {
                    user.mobile = value
                }
            })
        }
        customFields.addAll(user.customFields)
    }

    fun setAvatar(avatarUrl: String?) {
        user.avatar = avatarUrl
    }

    /**
     * Defaults are editable and not required. Only the name field overrides required to true.
     */
    private open class FakeProfileField : ProfileField() {
        override fun isRequired() = false
        override fun isEditable() = true
    }
}
