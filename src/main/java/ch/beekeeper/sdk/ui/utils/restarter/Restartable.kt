package ch.beekeeper.sdk.ui.utils.restarter

/**
 * Something that runs only while its owner is started, such as a listener that is registered in
 * start() and removed in stop(). Owners hand it to a [Restarter], which follows their lifecycle.
 */
interface Restartable {

    fun start()

    fun stop()
}
