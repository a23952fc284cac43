/*
 * Realm-persisted poll option without a primary key, holding its id, text and vote count.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class PollOption : RealmObject {

    var id: Int = 0

    var text: String = ""

    @SerializedName("vote_count")
    var voteCount: Int = 0

    /**
     * Realm needs a no-argument constructor to create managed instances.
     */
    constructor()

    constructor(id: Int, text: String, voteCount: Int) {
        this.id = id
        this.text = text
        this.voteCount = voteCount
    }
}
