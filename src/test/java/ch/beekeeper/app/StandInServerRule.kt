package ch.beekeeper.app

import org.junit.rules.ExternalResource
import standin.server.StandInServer

/**
 * Starts the stand-in server before each test and stops it after it.
 */
class StandInServerRule : ExternalResource() {

    lateinit var server: StandInServer
        private set

    override fun before() {
        server = StandInServer.start()
    }

    override fun after() {
        AppHost.end()
        server.stop()
    }
}
