/*
 * Collects analytics event properties into one string-keyed map through chained add calls, each
 * returning the same instance. Keys are EventProperty display identifiers; dates become strings
 * through DateUtil, and other values are stored as given, nulls included. addLast and addTotal
 * build their key from the content type and action already stored, so addContentType and addAction
 * must run first.
 */
package ch.beekeeper.sdk.core.analytics

import ch.beekeeper.sdk.core.utils.DateUtil
import ch.beekeeper.sdk.core.utils.StringFormatter
import java.util.Date

class EventProperties {
    companion object {
        private const val LAST_FORMAT = "Last [[0]] [[1]]"
        private const val TOTAL_FORMAT = "Total [[0]] [[1]]"
    }

    /**
     * A later write to the same key replaces the earlier one, and a null value still creates the
     * key.
     */
    private val map: MutableMap<String, Any?> = mutableMapOf()

    fun add(property: EventProperty, value: String?) = apply { map[property.toString()] = value }

    fun add(property: EventProperty, value: Date?) = apply {
        map[property.toString()] = value?.let { DateUtil.formatDate(value) }
    }

    fun add(property: EventProperty, value: Int?) = apply { map[property.toString()] = value }

    fun add(property: EventProperty, value: Long?) = apply { map[property.toString()] = value }

    fun add(property: EventProperty, value: Boolean?) = apply { map[property.toString()] = value }

    fun addContentType(contentType: ContentType) =
        apply { map[EventProperty.CONTENT_TYPE.toString()] = contentType.toString() }

    fun addAction(action: EventAction) =
        apply { map[EventProperty.ACTION.toString()] = action.toString() }

    /**
     * Writes nothing when the content type or the action is missing, because no key name can be
     * built then.
     */
    fun addLast(date: Date) = apply {
        getLastKeyName()?.let { map[it] = DateUtil.formatDate(date) }
    }

    fun addTotal(total: Int) = apply {
        getTotalKeyName()?.let { map[it] = total }
    }

    /**
     * Hands out the backing map itself, so adds made after exporting still show in the returned
     * map.
     */
    fun export(): Map<String, Any?> = map

    private fun getTotalKeyName(): String? = getFormattedKeyName(TOTAL_FORMAT)

    private fun getLastKeyName(): String? = getFormattedKeyName(LAST_FORMAT)

    /**
     * Returns null unless both content type and action are set; the content type is passed as the
     * first format argument and the action as the second.
     */
    fun getFormattedKeyName(format: String): String? {
        return getContentTypeName()?.let { contentType ->
            getActionName()?.let {
                StringFormatter.format(format, contentType, it).toString()
            }
        }
    }

    fun getContentTypeName(): String? = map[EventProperty.CONTENT_TYPE.toString()] as String?

    fun getActionName(): String? = map[EventProperty.ACTION.toString()] as String?
}
