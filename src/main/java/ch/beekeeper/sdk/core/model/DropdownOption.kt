/*
 * Pairs an optional integer key with a label, and toString returns the label.
 */
package ch.beekeeper.sdk.core.model

import io.realm.RealmObject

open class DropdownOption(
    var key: Int? = null,
    var value: String = ""
) : RealmObject() {
    override fun toString() = value
}
