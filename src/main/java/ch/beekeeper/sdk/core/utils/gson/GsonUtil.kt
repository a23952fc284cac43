/*
 * Builds one shared Gson instance with custom adapters for dates, mention lists, string lists,
 * plain strings and addon wrappers. It also excludes fields declared by RealmObject itself.
 */
package ch.beekeeper.sdk.core.utils.gson

import ch.beekeeper.sdk.core.model.MentionDetail
import ch.beekeeper.sdk.core.model.addons.AddonWrapper
import ch.beekeeper.sdk.core.model.local.RealmString
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

object GsonUtil {

    /**
     * The instance is created on first access under lazy's default synchronized mode, and every
     * caller then shares this one configured instance.
     */
    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(Date::class.java, GsonDateDeserializer())
            .registerTypeAdapter(
                object : TypeToken<RealmList<MentionDetail>>(){}.type,
                GsonMentionDeserializer()
            )
            .registerTypeAdapter(
                object : TypeToken<RealmList<RealmString>>() {}.type,
                StringArrayDeserializer()
            )
            .registerTypeAdapter(String::class.java, ArrayToStringDeserializer())
            .registerTypeAdapter(object : TypeToken<AddonWrapper>(){}.type, GsonAddonDeserializer())
            .setExclusionStrategies(RealmIoExclusionStrategy())
            .create()
    }

    internal class RealmIoExclusionStrategy : ExclusionStrategy {

        override fun shouldSkipClass(clazz: Class<*>) = false

        override fun shouldSkipField(fieldAttributes: FieldAttributes): Boolean {
            // The check compares the declaring class exactly, so only fields declared on
            // RealmObject itself are skipped, while fields of model subclasses are still mapped.
            return fieldAttributes.declaringClass == RealmObject::class.java
        }
    }
}
