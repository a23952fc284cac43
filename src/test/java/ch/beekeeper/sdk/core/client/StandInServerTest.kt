package ch.beekeeper.sdk.core.client

import ch.beekeeper.app.AppHost
import ch.beekeeper.app.StandInServerRule
import ch.beekeeper.sdk.core.client.v2.dto.CreatePost
import ch.beekeeper.sdk.ui.controllers.StatusController
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StandInServerTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun theAppsClientListsTheSeededStreamsAndReadsBackAPostItCreated() {
        val app = AppHost.start()
        app.credentials.token = server.login("ben").token
        val client = StatusController(app).client

        val streams = client.streams.getAll().execute().body()!!
        assertEquals(listOf("Company News", "Team Lounge"), streams.map { it.name })

        val lounge = streams.first { it.name == "Team Lounge" }.id
        val created = client.posts.create(lounge, CreatePost("Bikes", "The bike room is open again.", listOf("office"), emptyList(), null, null))
            .execute().body()!!
        assertEquals("The bike room is open again.", client.posts.getById(created.id).execute().body()!!.text)
    }
}
