/*
 * Stores a stream in Realm keyed by id, with Gson renaming several JSON keys onto properties.
 * transform derives isReadOnly from the nested StreamSelf permissions, so that flag only reflects
 * self once transform has run after self is set. maxAge reports a fixed age for the Updatable
 * interface, and the FIELD_ constants repeat property names as strings.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Transformable
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import ch.beekeeper.sdk.core.model.local.RealmString
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds
import java.util.Date

/**
 * The model object representing the stream.
 */
open class Stream : RealmObject(), Updatable, Transformable {

    @PrimaryKey
    var id: Int = 0

    var name: String = ""

    var description: String = ""

    @SerializedName("coverimage")
    var coverImage: Medium? = null

    @SerializedName("is_default")
    var isDefault: Boolean = false

    var created: Date? = null

    var self: StreamSelf? = null

    var path: String = ""

    @SerializedName("highlighted_title")
    var highlightedTitle: String? = null

    @SerializedName("highlighted_labels")
    var highlightedLabels: RealmList<RealmString>? = null

    @SerializedName("enc_channel")
    var channelCredentials: ChannelCredentials? = null

    override var timestamp: Long = 0

    var isReadOnly: Boolean = false

    var localPosition: Int = 0

    /**
     * A constant 20 seconds for every stream, whatever its timestamp.
     */
    override val maxAge: TimeValue
        get() = 20.seconds

    fun hasCoverImage(): Boolean {
        // False when there is no cover image or its url is null, empty or only whitespace.
        return coverImage!= null && !coverImage?.url.isNullOrBlank()
    }

    fun hasDescription(): Boolean {
        return !description.isBlank()
    }

    override fun transform() {
        // Read-only when self is missing or lacks the write permission; for example, self with
        // permissions ["stream.moderate"] gives isReadOnly true.
        isReadOnly = self == null || !self!!.canWrite()
    }

    companion object {

        const val FIELD_ID = "id"
        const val FIELD_PATH = "path"
        const val FIELD_LOCAL_POSITION = "localPosition"
        const val FIELD_READ_ONLY = "isReadOnly"
    }
}
