/*
 * Runs the database helpers against a fresh in-memory Realm that holds only the core module's
 * classes. The Realm is opened before each test, and it is emptied and closed after it. Each test
 * builds unmanaged rows, writes them through the transaction classes, and checks the result with
 * Repository queries or direct where() lookups. Two tests read live or asynchronous results, so
 * they idle the Robolectric main looper first; this lets Realm deliver the results and change
 * notifications.
 */
package ch.beekeeper.sdk.core.database

import android.app.Application
import android.os.Looper
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.ConversationMemberUser
import ch.beekeeper.sdk.core.model.MessageReceipt
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.model.local.RealmString
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {

    private lateinit var realm: Realm

    @Before
    fun openRealm() {
        // Realm.init must run before getInstance, and the Robolectric application supplies its
        // context.
        Realm.init(RuntimeEnvironment.getApplication())
        realm = Realm.getInstance(RealmConfiguration.Builder().name("test").inMemory().modules(BeekeeperCoreRealmModule()).build())
    }

    @After
    fun closeRealm() {
        // Deleting inside a transaction before closing means the next test starts with no rows.
        realm.executeTransaction { it.deleteAll() }
        realm.close()
    }

    /**
     * Each label is wrapped in a RealmString in the given order, so post(1, 5, "News", "HR") has
     * the labels News, then HR.
     */
    private fun post(id: Int, streamId: Int, vararg labels: String) = Post().apply {
        this.id = id
        this.streamId = streamId
        this.labels = RealmList<RealmString>().apply { labels.forEach { add(RealmString(it)) } }
    }

    /**
     * Sorted so that the assertions do not depend on the order Realm returns rows in.
     */
    private fun postIds(streamId: Int) = realm.where(Post::class.java).equalTo("streamId", streamId).findAll().map { it.id }.sorted()

    @Test
    fun createOrUpdateStampsAndTransforms() {
        realm.executeTransaction(CreateOrUpdateTransaction(post(1, 5, "News", "HR")))

        // The filter "hr" matches, while "new" does not, although it is a prefix of "news". With
        // the commas around each stored label, the test expects whole labels to match, never parts
        // of them.
        val stored = Repository.getPosts(realm, 5, "hr").single()
        assertEquals(",news,hr,", stored.lowerCaseLabels)
        assertNotEquals(0L, stored.timestamp)
        assertTrue(Repository.getPosts(realm, 5, "new").isEmpty())
    }

    @Test
    fun replaceUpsertsAndRemovesStaleRows() {
        realm.executeTransaction(CreateOrUpdateTransaction(listOf(post(1, 5), post(2, 5), post(9, 6))))
        // Stale rows are told apart by their millisecond stamp.
        Thread.sleep(2)

        // Posts 2 and 3 are upserted, and the query limits the clean-up to stream 5. Post 1 was
        // not written in this run, so it is removed. Post 2 carries its new label. Post 9 is in
        // stream 6, outside the query, so it stays.
        realm.executeTransaction(ReplaceTransaction(listOf(post(2, 5, "Updated"), post(3, 5))) {
            it.where(Post::class.java).equalTo("streamId", 5).findAll()
        })

        assertEquals(listOf(2, 3), postIds(5))
        assertEquals(",updated,", Repository.getPostById(realm, 2)!!.lowerCaseLabels)
        assertEquals(listOf(9), postIds(6))
    }

    @Test
    fun deleteIfExistsWithListDeletesEveryMatch() {
        realm.executeTransaction(CreateOrUpdateTransaction(listOf("a", "b", "c").map { PendingMessage(it, 1, 0, Date()) }))

        // A list of key values deletes every row whose uuid is in it, which leaves only c.
        realm.executeTransaction(DeleteIfExistsTransaction(PendingMessage::class.java, "uuid", listOf("a", "b")))

        assertEquals(listOf("c"), realm.where(PendingMessage::class.java).findAll().map { it.uuid })
    }

    @Test
    fun pendingMessagesHideControlMessagesOnlyWhenVisibleOnly() {
        val control = PendingMessage("control", 1, 2, Date()).apply { messageType = "control" }
        realm.executeTransaction(CreateOrUpdateTransaction(listOf(PendingMessage("text", 1, 1, Date()), control)))

        realm.executeTransaction {
            // Without visibleOnly, both messages come back, control first. With visibleOnly =
            // true, the one whose messageType is control is dropped.
            assertEquals(listOf("control", "text"), Repository.getPendingMessages(it, 1).map { m -> m.uuid })
            assertEquals(listOf("text"), Repository.getPendingMessages(it, 1, visibleOnly = true).map { m -> m.uuid })
        }
    }

    @Test
    fun unreadReceiptsAreFilteredAndSortedThroughTheirUser() {
        fun receipt(userName: String, type: String, messageId: Int = 7) =
            MessageReceipt(messageId = messageId, receiptType = type, user = ConversationMemberUser(id = userName, displayName = userName))
        // Message 7 gets two delivered receipts and one read receipt, and message 8 gets one
        // delivered receipt. Only the two delivered receipts of message 7 should come back, sorted
        // by their user's display name rather than by insertion order.
        realm.executeTransaction(CreateOrUpdateTransaction(listOf(
            receipt("Zoe", "delivered"), receipt("Anna", "delivered"), receipt("Bea", "read"), receipt("Carl", "delivered", messageId = 8)
        )))

        val unread = Repository.getMessageReceiptsUnreadAsync(realm, 7)
        // Idling the main looper lets the asynchronously loaded results arrive before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Anna", "Zoe"), unread.map { it.user!!.displayName })
    }

    @Test
    fun resultsDataTellsItsListenerWhatChanged() {
        realm.executeTransaction(CreateOrUpdateTransaction(post(1, 5)))
        val data = RealmResultsData(Repository.getPosts(realm, 5, ""))
        val changes = mutableListOf<OrderedCollectionChangeSet?>()
        data.addChangeListener { changes.add(it) }

        // A second transaction adds post 2 to the wrapped results. The change listener runs
        // through the looper, so it is idled before the assertions.
        realm.executeTransaction(CreateOrUpdateTransaction(post(2, 5)))
        shadowOf(Looper.getMainLooper()).idle()

        // One transaction should give exactly one notification, which reports one inserted row and
        // no deletions.
        assertEquals(2, data.count)
        assertEquals(1, changes.size)
        assertEquals(1, changes[0]!!.insertionRanges.sumOf { it.length })
        assertTrue(changes[0]!!.deletionRanges.isEmpty())
    }
}
