package ch.beekeeper.sdk.core.utils.destroyer

/**
 * Contract for classes that can be destroyed (that is, safely closed/disposed of and all resources released).
 */
interface Destroyable {
    /**
     * Called by Destroyer, whose destroy(d) calls this even for items it never owned.
     */
    fun destroy()
}
