/*
 * Converts in both directions between a JSON array of strings and a RealmList of RealmString
 * wrappers.
 */
package ch.beekeeper.sdk.core.utils.gson

import ch.beekeeper.sdk.core.model.local.RealmString
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import io.realm.RealmList
import java.lang.reflect.Type

internal class StringArrayDeserializer : JsonDeserializer<RealmList<RealmString>>,
    JsonSerializer<RealmList<RealmString>> {

    override fun deserialize(
        jsonElement: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): RealmList<RealmString> {
        val list = RealmList<RealmString>()
        // asJsonArray throws IllegalStateException when the element is not an array; an empty
        // array yields an empty list.
        val array = jsonElement.asJsonArray
        array
            .map { it.asString }
            .forEach { list.add(RealmString(it)) }

        return list
    }

    override fun serialize(
        list: RealmList<RealmString>,
        typeOfT: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonArray = JsonArray()
        // Order is kept, so a serialize after deserialize returns the same strings in the same
        // positions.
        list.forEach { jsonArray.add(JsonPrimitive(it.string)) }

        return jsonArray
    }
}
