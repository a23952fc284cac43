/*
 * One choice inside an input-options addon: an option type from JSON key "option_type", an
 * optional prompt and a list of wrapped actions. It has no uuid and does not implement Addon.
 */
package ch.beekeeper.sdk.core.model.addons

import ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class InputOptionsOption: RealmObject() {

    @SerializedName("option_type")
    var optionType: String? = null

    var actions: RealmList<ActionWrapper> = RealmList()

    var prompt: String? = null
}
