/*
 * Contract for models that offer a transform call taking no arguments and returning nothing.
 */
package ch.beekeeper.sdk.core.model.interfaces

interface Transformable {
    fun transform()
}
