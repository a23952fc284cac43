/*
 * Converts addon JSON to and from AddonWrapper. Deserializing keeps the input as rawJson and, when
 * addon_type is a key of ADDON_TYPE_MAP, parses the object stored under that same key into the
 * mapped class. Serializing returns rawJson verbatim when non-empty and otherwise rebuilds the
 * JSON from addon and addonType.
 */
package ch.beekeeper.sdk.core.utils.gson

import ch.beekeeper.sdk.core.model.addons.AddonWrapper
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class GsonAddonDeserializer : JsonDeserializer<AddonWrapper>, JsonSerializer<AddonWrapper> {
    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): AddonWrapper {
        val gson = GsonUtil.gson
        val jsonObject = jsonElement.asJsonObject
        val uuid = if (jsonObject.has(KEY_UUID)) jsonObject.get(KEY_UUID).asString else null
        val addonType = jsonObject.get(KEY_ADDON_TYPE)?.asString
        val rawJson = gson.toJson(jsonObject)
        val addonTypeMap = AddonWrapper.ADDON_TYPE_MAP
        val addonWrapper =
                AddonWrapper().apply {
                    this.addonType = addonType
                    this.rawJson = rawJson
                }
        // For {"addon_type":"t","t":{...}}, t must map to a class, otherwise addon stays null.
        if (addonTypeMap.containsKey(addonType)) {
            val addon = gson
                    .fromJson(jsonObject.get(addonType), addonTypeMap[addonType])
            // uuid is read from the top level, not from the nested object, so it is set here.
            addon.uuid = uuid
            addonWrapper.addon = addon
        }
        return addonWrapper
    }

    override fun serialize(addonWrapper: AddonWrapper, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
        val rawJson = addonWrapper.rawJson
        if (rawJson != null && rawJson.isNotEmpty()) {
            return JsonParser().parse(addonWrapper.rawJson)
        } else {
            val gson = GsonUtil.gson
            val root = JsonObject()
            val addon = gson.toJsonTree(addonWrapper.addon)
            // Removes uuid from the nested tree so it appears only at the top level, matching
            // deserialize.
            addon.asJsonObject.remove(KEY_UUID)
            root.addProperty(KEY_ADDON_TYPE, addonWrapper.addonType)
            // Both addon and addonType must be non-null on this path, or the !! throws.
            val addonUuid = addonWrapper.addon!!.uuid
            if (addonUuid != null && addonUuid.isNotEmpty()){
                root.addProperty(KEY_UUID, addonUuid)
            }
            root.add(addonWrapper.addonType!!, addon)
            return root
        }

    }

    companion object {

        private const val KEY_UUID = "uuid"
        private const val KEY_ADDON_TYPE = "addon_type"

    }
}
