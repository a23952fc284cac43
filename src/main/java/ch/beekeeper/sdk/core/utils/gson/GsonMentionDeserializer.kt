/*
 * Reads a JSON object of mentions into a RealmList, turning each entry into a MentionDetail built
 * from the entry's key and the value's string.
 */
package ch.beekeeper.sdk.core.utils.gson

import ch.beekeeper.sdk.core.model.MentionDetail
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import io.realm.RealmList
import java.lang.reflect.Type

/**
 * A JsonDeserializer to deserialize mentions json map to RealmList.
 */
class GsonMentionDeserializer: JsonDeserializer<RealmList<MentionDetail>>,
        JsonSerializer<RealmList<MentionDetail>> {

    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): RealmList<MentionDetail> {
        val mentions = RealmList<MentionDetail>()
        // The element must be a JSON object. Entries keep the JsonObject's iteration order, so
        // {"u1":"v1"} yields MentionDetail("u1", "v1"), and an empty object yields an empty list.
        jsonElement.asJsonObject.entrySet().forEach {
            // Values are expected to be primitives, because a nested object makes asString throw.
            val value = it.value
            mentions.add(MentionDetail(it.key, value.asString))
        }
        return mentions
    }

    override fun serialize(mentionDetailRealmList: RealmList<MentionDetail>, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement? {
        return null
    }
}
