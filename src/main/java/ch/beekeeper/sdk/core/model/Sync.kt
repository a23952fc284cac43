/*
 * Holds one sync result: a stored id, sync time and timestamp, plus lists of changed
 * conversations, posts, comments and notifications that exist only in memory.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.minutes
import java.util.Date

open class Sync : RealmObject(), Updatable {

    @PrimaryKey
    var id: Int = 0

    @SerializedName("synced_at")
    var syncedAt: Date? = null

    override var timestamp: Long = 0L

    @Ignore
    var conversations: List<Conversation> = ArrayList()

    @Ignore
    var posts: List<Post> = ArrayList()

    @Ignore
    var comments: List<Comment> = ArrayList()

    @Ignore
    var notifications: List<Notification> = ArrayList()

    /**
     * A fixed five-minute limit, computed on each read rather than stored.
     */
    override val maxAge: TimeValue
        get() = 5.minutes

}
