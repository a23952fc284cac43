/*
 * Realm-persisted navigation entry, keyed by id, whose snake_case JSON keys map to fields through
 * Gson's SerializedName. An entry can point to a parent entry by parentId and may carry a file
 * attachment, a url and an icon. The type string holds one of the companion's TYPE constants.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.minutes

open class NavigationExtension : RealmObject(), Updatable {
    @PrimaryKey
    var id: String = ""

    @SerializedName("parent_id")
    var parentId: String? = null

    var file: FileAttachment? = null

    var title: String = ""

    var localPosition: Int = 0

    /**
     * Defaults to the section constant, so an entry without a type is treated as a section.
     */
    var type: String = TYPE_SECTION

    var url: String? = null

    var icon: String? = null

    @SerializedName("in_app")
    var isInApp: Boolean = false

    override var timestamp: Long = 0

    /**
     * Five-minute maxAge reported to the Updatable contract, paired with timestamp.
     */
    override val maxAge: TimeValue
        get() = 5.minutes

    companion object {
        /**
         * Field name as a string, usable in Realm queries or sorts on localPosition.
         */
        const val FIELD_LOCAL_POSITION = "localPosition"

        const val TYPE_SECTION = "section"
        const val TYPE_URL = "url"
    }
}
