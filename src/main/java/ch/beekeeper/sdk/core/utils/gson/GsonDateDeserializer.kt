/*
 * Maps Date to and from a JSON string by delegating to DateUtil, so the wire format is defined
 * there and both directions stay consistent.
 */
package ch.beekeeper.sdk.core.utils.gson

import android.annotation.SuppressLint
import ch.beekeeper.sdk.core.utils.DateUtil
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

/**
 * A JsonDeserializer/JsonSerializer to deserialize/serialize dates.
 */
@SuppressLint("SimpleDateFormat")
class GsonDateDeserializer : JsonDeserializer<Date?>, JsonSerializer<Date> {

    override fun serialize(date: Date, typeOfT: Type, context: JsonSerializationContext): JsonElement =
            JsonPrimitive(DateUtil.formatDate(date))

    /**
     * Expects a JSON primitive, since asJsonPrimitive throws for objects or arrays; a null result
     * can only come from DateUtil.parseDate.
     */
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? =
            DateUtil.parseDate(json.asJsonPrimitive.asString)

}
