/*
 * Realm object that wraps a single String so it can be stored as a Realm entity, for example
 * inside a RealmList.
 */
package ch.beekeeper.sdk.core.model.local

import io.realm.RealmObject

open class RealmString : RealmObject {

    open var string: String = ""

    constructor() {
        string = ""
    }

    constructor(string: String) {
        this.string = string
    }

}
