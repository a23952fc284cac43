package ch.beekeeper.sdk.core.database.security

/**
 * The key for the encrypted database could not be made or read.
 */
class RealmEncryptionException(message: String, cause: Throwable) : Exception(message, cause)
