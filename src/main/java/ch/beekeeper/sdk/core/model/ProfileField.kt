/*
 * Stores one profile field as a Realm object, with Gson mapping the JSON keys required and
 * editable onto isRequired and isEditable. The companion holds the type strings that the type
 * property can be compared against.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

/**
 * The model object representing the profile field.
 */
open class ProfileField : RealmObject() {

    open var key: String = ""

    open var label: String = ""

    open var type: String = ""

    @SerializedName("required")
    open var isRequired: Boolean = false

    var visibility: String = ""

    @SerializedName("editable")
    open var isEditable: Boolean = false

    var options: RealmList<DropdownOption> = RealmList<DropdownOption>()

    /**
     * Nullable, though it starts as an empty string rather than null.
     */
    open var value: String? = ""

    companion object {

        const val TYPE_DATE = "date"
        const val TYPE_DROPDOWN = "dropdown"
        const val TYPE_EMAIL = "email"
        const val TYPE_NUMBER = "number"
        const val TYPE_PHONE = "phone"
        const val TYPE_TEXT = "text"
        const val TYPE_TEXTAREA = "textarea"
    }
}
