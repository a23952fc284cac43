/*
 * Checks MessageController.appendOrReplaceMessages inside a Realm from RealmFactory. Pending
 * messages a, b and c are stored first. Then two received messages carrying the uuids a and b are
 * appended in one transaction.
 */
package ch.beekeeper.sdk.ui.controllers

import ch.beekeeper.app.AppHost
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.local.PendingMessage
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MessageControllerTest {

    @Test
    fun receivedMessagesRemoveEveryPendingCopyTheyReplace() {
        // use closes the Realm after the check, even when an assertion fails.
        RealmFactory(AppHost.start()).createInstance().use { realm -> check(realm) }
    }

    private fun check(realm: Realm) {
        realm.executeTransaction { r ->
            listOf("a", "b", "c").forEachIndexed { i, uuid -> r.copyToRealmOrUpdate(PendingMessage(uuid, 7, i, Date())) }
        }
        // Messages 70 and 71 carry the uuids of pending messages a and b. Message c has no match,
        // so it must stay, and both new messages must be stored in conversation 7.
        val sent = listOf("a", "b").mapIndexed { i, uuid -> Message().also { it.id = 70 + i; it.conversationId = 7; it.uuid = uuid } }

        realm.executeTransaction { MessageController.appendOrReplaceMessages(7, sent, it) }

        assertEquals(listOf("c"), realm.where(PendingMessage::class.java).findAll().map { it.uuid })
        assertEquals(listOf(70, 71), realm.where(Message::class.java).equalTo("conversationId", 7).findAll().map { it.id }.sorted())
    }
}
