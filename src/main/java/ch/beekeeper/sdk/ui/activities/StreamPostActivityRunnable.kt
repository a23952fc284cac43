/*
 * Adapts a Kotlin lambda to Runnable, calling it on every run.
 */
package ch.beekeeper.sdk.ui.activities

class StreamPostActivityRunnable(private val function: () -> Unit) : Runnable {

    override fun run() = function()

}
