package ch.beekeeper.sdk.core.database

import io.realm.annotations.RealmModule

/**
 * The schema of the SDK's database: every model class of the SDK.
 */
@RealmModule(library = true, allClasses = true)
class BeekeeperCoreRealmModule
