/*
 * Contract for models that expose a single Date through the date property.
 */
package ch.beekeeper.sdk.core.model.interfaces

import java.util.Date

interface HasDate {
    val date: Date
}
