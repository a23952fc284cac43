/*
 * Realm-persisted pair of key and detail strings, both empty until the two-argument constructor
 * sets them.
 */
package ch.beekeeper.sdk.core.model

import io.realm.RealmObject

open class MentionDetail : RealmObject {

    var key: String = ""
    var detail: String = ""

    @Suppress("unused")
    constructor() {
        this.key = ""
        this.detail = ""
    }

    constructor(key: String, detail: String) {
        this.key = ""
        this.detail = ""
        this.key = key
        this.detail = detail
    }
}
