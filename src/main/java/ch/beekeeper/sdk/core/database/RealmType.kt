package ch.beekeeper.sdk.core.database

/**
 * Chooses the configuration in RealmFactory.createInstance; only PERSISTED is wiped when the app
 * version changes.
 */
enum class RealmType {

    /**
     * When a Realm instance is temporary, the persisted Realm file is never stored on the disk so the data is lost when the object undergoes garbage collection.
     */
    TEMPORARY,

    /**
     * When a Realm instance is persisted, the Realm file is also persisted on the disk so the data is not lost when the Realm object undergoes garbage collection.
     */
    PERSISTED

}
