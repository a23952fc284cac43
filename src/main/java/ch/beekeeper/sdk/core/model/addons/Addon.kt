/*
 * Common contract for addon models: each exposes a nullable, settable uuid.
 */
package ch.beekeeper.sdk.core.model.addons

interface Addon {

    var uuid: String?
}
