/*
 * Realm-storable addon tagged "input_options" that offers choices. It holds an input type read
 * from JSON key "input_type", an optional icon and prompt, and a list of options.
 */
package ch.beekeeper.sdk.core.model.addons

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class InputOptionsAddon: RealmObject(), Addon {

    companion object {
        const val TYPE_NAME: String = "input_options"
    }

    override var uuid: String? = null

    @SerializedName("input_type")
    var inputType: String? = null

    var icon: String? = null

    var prompt: String? = null

    var options: RealmList<InputOptionsOption> = RealmList()
}
