/*
 * A Realm-cached client configuration that keeps the user and the channel credentials under an
 * integer primary key. Tenant is marked Ignore, so Realm never persists it.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.minutes

open class ClientConfig : RealmObject(), Updatable {

    var user: User? = null

    @SerializedName("enc_channel")
    var channelCredentials: ChannelCredentials? = null

    @Ignore
    var tenant: ConfigObject? = null

    @PrimaryKey
    var id: Int = 0

    override var timestamp: Long = 0

    /**
     * A computed getter with no backing field, so Realm stores nothing and every instance reports
     * five minutes.
     */
    override val maxAge: TimeValue
        get() = 5.minutes
}
