package ch.beekeeper.sdk.core.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Deserializes JSON values as String array response to String formated as long text.
 */
class ArrayToStringDeserializer : JsonDeserializer<String> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): String =
            if (json.isJsonArray) {
                // Elements are joined with single spaces, e.g. ["a","b"] becomes "a b"; an object
                // or array element throws.
                json.asJsonArray.joinToString(" ") { it.asString }
            } else {
                json.asString
            }
}
