/*
 * Passes JSON update strings through RealTimeUpdateProcessor.process and checks the Message rows
 * this leaves in the first Realm. Each string goes through the same encrypt-then-decrypt path the
 * realtime service uses, with the channel's key. Before each test, two in-memory Realms are opened
 * with the core module, and process receives both; after it, both are emptied and closed. The
 * tests cover create, update and delete of one message, and a message held back until the message
 * it follows arrives.
 */
package ch.beekeeper.sdk.core.services

import ch.beekeeper.sdk.core.database.BeekeeperCoreRealmModule
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.services.realtime.Channel
import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateProcessor
import ch.beekeeper.sdk.core.utils.Encryption
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealTimeUpdateProcessorTest {

    /**
     * The same key builds the channel and both Encryption instances, so decrypting gives back the
     * plain update.
     */
    private val key = ByteArray(16) { it.toByte() }
    private val channel = Channel("updates", key)
    private val processor = RealTimeUpdateProcessor()
    private lateinit var realm: Realm
    private lateinit var inMemoryRealm: Realm

    private fun open(name: String) =
        Realm.getInstance(RealmConfiguration.Builder().name(name).inMemory().modules(BeekeeperCoreRealmModule()).build())

    @Before
    fun openRealms() {
        Realm.init(RuntimeEnvironment.getApplication())
        realm = open("persisted")
        inMemoryRealm = open("messages")
    }

    @After
    fun closeRealms() {
        listOf(realm, inMemoryRealm).forEach { r -> r.executeTransaction { it.deleteAll() }; r.close() }
    }

    // As the realtime service gets it: encrypted with the channel's key, decrypted, then processed.
    private fun receive(update: String) = processor.process(Encryption(key).decrypt(Encryption(key).encrypt(update)), channel, realm, inMemoryRealm)

    /**
     * Builds a create event for a message in conversation 3. When previous is given, a meta_data
     * object with previous_message_id is appended. Both branches supply the brace that closes the
     * outer object.
     */
    private fun message(id: Int, text: String, previous: Int? = null) =
        """{"type":"message","action":"create","id":$id,"data":{"id":$id,"conversation_id":3,"text":"$text","created":"2026-01-02T03:04:05"}""" +
            (previous?.let { ""","meta_data":{"previous_message_id":$it}}""" } ?: "}")

    private fun stored(id: Int) = realm.where(Message::class.java).equalTo("id", id).findFirst()

    @Test
    fun createUpdateAndDeleteOfAMessageAreMergedIntoTheDatabase() {
        receive(message(1, "Hello"))
        assertEquals("Hello", stored(1)!!.text)

        // The update carries only some fields, and the stored text of message 1 is replaced by the
        // new one.
        receive("""{"type":"message","action":"update","id":1,"data":{"id":1,"conversation_id":3,"text":"Hello again"}}""")
        assertEquals("Hello again", stored(1)!!.text)

        receive("""{"type":"message","action":"delete","id":1}""")
        assertNull(stored(1))
    }

    @Test
    fun aMessageWhosePreviousMessageIsMissingIsHeldBackUntilItArrives() {
        receive(message(1, "first"))
        // Message 3 names 2 as its previous message, and 2 is not stored yet, so 3 is not written.
        receive(message(3, "third", previous = 2))
        assertNull(stored(3))

        // Message 2 follows message 1, which is stored, so 2 is written and the held-back message
        // 3 follows.
        receive(message(2, "second", previous = 1))

        assertEquals(listOf(1, 2, 3), realm.where(Message::class.java).findAll().map { it.id }.sorted())
    }
}
