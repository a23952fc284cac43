/*
 * Holds one addon of several kinds in a single Realm-storable object, with one nullable field per
 * kind and a type string naming which field is live. Gson fills these fields from JSON keys such
 * as "addon_type" and "progress". The addon property then reads the field named by addonType.
 * Assigning that property, or using the secondary constructor, records the type, the matching
 * field and the uuid together. The companion map ties the same type strings to addon classes.
 */
package ch.beekeeper.sdk.core.model.addons

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class AddonWrapper() : RealmObject() {

    companion object {
        val ADDON_TYPE_MAP: Map<String, Class<out Addon>> = mapOf(
            "input_options" to InputOptionsAddon::class.java,
            "progress" to ProgressAddon::class.java,
            "highlight_last_message" to HighlightLastMessageAddon::class.java,
            "await_incoming_message" to AwaitIncomingMessageAddon::class.java,
            "text_override" to TextOverrideAddon::class.java,
            "disable_input" to DisableInputAddon::class.java,
        )
    }

    var uuid: String? = null

    @SerializedName("addon_type")
    var addonType: String? = null

    var addon: Addon?
        get() = when (addonType) {
            InputOptionsAddon.TYPE_NAME -> inputOptionsAddon
            ProgressAddon.TYPE_NAME -> progressAddon
            HighlightLastMessageAddon.TYPE_NAME -> highlightLastMessageAddon
            AwaitIncomingMessageAddon.TYPE_NAME -> awaitIncomingMessageAddon
            TextOverrideAddon.TYPE_NAME -> textOverrideAddon
            DisableInputAddon.TYPE_NAME -> disableInputAddon
            else -> null
        }
        set(addon) {
            // Other typed fields keep their old values, so afterwards only addonType decides what
            // the getter returns. Assigning null falls to the else branch and throws.
            when (addon) {
                is InputOptionsAddon -> {
                    addonType = InputOptionsAddon.TYPE_NAME
                    inputOptionsAddon = addon
                }

                is ProgressAddon -> {
                    addonType = ProgressAddon.TYPE_NAME
                    progressAddon = addon
                }

                is HighlightLastMessageAddon -> {
                    addonType = HighlightLastMessageAddon.TYPE_NAME
                    highlightLastMessageAddon = addon
                }

                is AwaitIncomingMessageAddon -> {
                    addonType = AwaitIncomingMessageAddon.TYPE_NAME
                    awaitIncomingMessageAddon = addon
                }

                is TextOverrideAddon -> {
                    addonType = TextOverrideAddon.TYPE_NAME
                    textOverrideAddon = addon
                }

                is DisableInputAddon -> {
                    addonType = DisableInputAddon.TYPE_NAME
                    disableInputAddon = addon
                }

                else -> {
                    throw IllegalArgumentException("Addon type not implemented: ${addon?.javaClass?.simpleName}")
                }
            }
            // Reached only for a non-null addon, since null throws above. The wrapper's uuid
            // copies the addon's own uuid.
            uuid = addon.uuid
        }

    @SerializedName("input_options")
    var inputOptionsAddon: InputOptionsAddon? = null

    @SerializedName("progress")
    var progressAddon: ProgressAddon? = null

    @SerializedName("highlight_last_message")
    var highlightLastMessageAddon: HighlightLastMessageAddon? = null

    @SerializedName("await_incoming_message")
    var awaitIncomingMessageAddon: AwaitIncomingMessageAddon? = null

    @SerializedName("text_override")
    var textOverrideAddon: TextOverrideAddon? = null

    @SerializedName("disable_input")
    var disableInputAddon: DisableInputAddon? = null

    var rawJson: String? = null

    constructor(addon: Addon) : this() {
        this.addon = addon
    }
}
