/*
 * Tests downloads of post files and of attachment links, and the clean-up of old downloads at
 * start-up. DownloadManagerHost shadows DownloadManager: it records each enqueued id in a shared
 * list and changes some of the answers its queries give. completeDownload then plays the system's
 * part for one id: it fetches the file from the server, reports completion and runs the
 * FileDownloadService job the app scheduled. Each test clears the id list, waits for the app to
 * enqueue a download, completes it, and checks the intent the app starts or the files left on
 * disk.
 */
package ch.beekeeper.app

import android.app.DownloadManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.CursorWrapper
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Base64
import android.widget.TextView
import androidx.core.app.JobIntentService
import ch.beekeeper.sdk.ui.activities.AttachmentActivity
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils
import ch.beekeeper.sdk.ui.services.FileDownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import standin.server.Tenant
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Android's DownloadManager as Robolectric shadows it, with a cursor that also answers
 * isAfterLast, as the system's cursor does; it notes the downloads the app enqueues.
 */
@Implements(DownloadManager::class)
class DownloadManagerHost : ShadowDownloadManager() {

    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long = super.enqueue(request).also { enqueued += it }

    @Implementation
    override fun query(query: DownloadManager.Query): Cursor = object : CursorWrapper(super.query(query)) {
        // For example, with two rows, positions 0 and 1 are rows and position 2 counts as after
        // the last.
        override fun isAfterLast() = position >= count

        // The last-modified column name maps to the index LAST_MODIFIED, which getLong below
        // answers.
        override fun getColumnIndex(name: String) =
            if (name == DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP) LAST_MODIFIED else super.getColumnIndex(name)

        // For that index it returns the modification time of the file on disk, found through the
        // row's local URI. Setting a file's time in a test therefore changes what the app reads.
        override fun getLong(column: Int) =
            if (column == LAST_MODIFIED) File(Uri.parse(getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).path!!).lastModified()
            else super.getLong(column)
    }

    companion object {
        /**
         * Index used only for the last-modified answer. It must not collide with a column the base
         * cursor uses.
         */
        private const val LAST_MODIFIED = 100
        /**
         * Lives in the companion and is shared across tests, so each test clears it first.
         */
        val enqueued = mutableListOf<Long>()
    }
}

@RunWith(RobolectricTestRunner::class)
// Its own package list gives this class its own sandbox: the host's DownloadManager shadow is not
// mixed with DownloadManagers that other test classes made.
@Config(shadows = [DownloadManagerHost::class], instrumentedPackages = ["ch.beekeeper.app.downloads"])
class DownloadTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    /**
     * DownloadManager's part: fetches the download's URL with its headers into its destination,
     * marks it successful, tells the app, and runs the job that the app scheduled for it.
     */
    private fun completeDownload(id: Long) {
        val app = AppHost.app
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Reads the request the app enqueued, with its URI, headers and destination, from the
        // manager's shadow.
        val request = shadowOf(shadowOf(manager).getRequest(id))
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        // The request's headers are copied onto the connection, so the server sees the request as
        // the app asked for it.
        request.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
        // Parent folders are created first, because writeBytes fails when the directory does not
        // exist.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(connection.inputStream.readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        AppHost.idle()
        // The job scheduler that JobIntentService handed the app's work to.
        val enqueuer = ReflectionHelpers.getStaticField<Map<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").values.single()
        // The single pending job names the service class to run.
        val job = ReflectionHelpers.getField<JobScheduler>(enqueuer, "mJobScheduler").allPendingJobs.single()
        // Builds the service the job names and calls onHandleWork with an empty Intent, doing the
        // work the scheduler would otherwise start.
        val service = Robolectric.buildService(Class.forName(job.service.className) as Class<FileDownloadService>).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleWork", ClassParameter.from(Intent::class.java, Intent()))
        AppHost.idle()
    }

    @Test
    fun aFileOfAPostIsDownloadedAndOpened() {
        val app = AppHost.start()
        // Drops ids left over from earlier tests.
        DownloadManagerHost.enqueued.clear()
        // Puts a post by clara in stream 101 straight into the tenant, with one text file
        // attached.
        data {
            addPost(stream(101), userByName("clara"), "Agenda", "For Monday", emptyList(), emptyList(), emptyList(), null).files =
                listOf(addFile("agenda.txt", "text/plain", "attachment_file", "1. Budget\n2. Outing".toByteArray()))
        }
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Agenda").get()

        AppHost.tap(screen, AppHost.waitForText(screen, "agenda.txt"))
        // Waits until the tap has enqueued a download, then completes the newest one.
        completeDownload(AppHost.waitFor { DownloadManagerHost.enqueued.lastOrNull() })

        val opened = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW to "text/plain", opened.action to opened.type)
        // The content read back through the resolver must match the bytes the server served.
        assertEquals("1. Budget\n2. Outing", app.contentResolver.openInputStream(opened.data!!)!!.reader().readText())

        AppHost.tap(screen, "agenda.txt")
        AppHost.tapInDialog("Share")
        // Sharing goes through a chooser, so the target intent is its EXTRA_INTENT. It must send
        // the same URI that was opened.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to opened.data, shared.action to shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun anAttachmentLinkInAPostIsDownloadedAndOpened() {
        val app = AppHost.start()
        DownloadManagerHost.enqueued.clear()
        val plan = data { addFile("plan.pdf", "application/pdf", "attachment_file", "%PDF-1.4 plan".toByteArray()) }
        // The link carries the file's server URL encoded as URL-safe Base64 without line breaks,
        // with the file name and type as query parameters.
        val link = "http://${server.domain}/attachments/" + Base64.encodeToString(plan.url.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) +
            "?file-name=plan.pdf&mime-type=application/pdf"
        data { addPost(stream(101), userByName("clara"), "Floor plan", "See $link", emptyList(), emptyList(), emptyList(), null) }
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Floor plan").get()

        // Waits for the post's text view, found by its See prefix.
        val text = AppHost.waitFor { screen.shown(TextView::class.java).firstOrNull { it.text.startsWith("See ") } }
        (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).single().onClick(text)
        AppHost.idle()
        val attachment = AppHost.open(AttachmentActivity::class.java, shadowOf(app).nextStartedActivity)
        // The attachment screen enqueues the download, which is then completed as before.
        completeDownload(AppHost.waitFor { DownloadManagerHost.enqueued.lastOrNull() })

        val opened = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW to "application/pdf", opened.action to opened.type)
        assertEquals("%PDF-1.4 plan", app.contentResolver.openInputStream(opened.data!!)!!.reader().readText())
        // After handing the file to a viewer, the attachment screen finishes.
        assertTrue(attachment.get().isFinishing)
    }

    @Test
    fun downloadsOlderThanTwoDaysAreCleanedUpWhenTheAppStarts() {
        val app = AppHost.start()
        DownloadManagerHost.enqueued.clear()
        AppHost.logIn(server, "anna")
        // Downloads are started directly through FileDownloadUtils rather than through the
        // screens.
        val downloads = FileDownloadUtils(app)
        val files = listOf("old.txt", "new.txt").map { name ->
            val file = data { addFile(name, "text/plain", "attachment_file", name.toByteArray()) }
            downloads.startDownload(file.url, name, "text/plain")
            completeDownload(DownloadManagerHost.enqueued.last())
            // Each download's file on disk is its request's destination.
            File(shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(DownloadManagerHost.enqueued.last())).destination.path!!)
        }
        // old.txt is dated three days back, past the two-day limit: 3 × 24 × 3600 × 1000 =
        // 259,200,000 ms. new.txt keeps its current time.
        files[0].setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)

        // Opening the home screen from the launcher intent runs the start-up clean-up.
        AppHost.open(HomeActivity::class.java, AppHost.launcher)
        AppHost.waitFor { (!files[0].exists()).takeIf { it } }

        assertTrue(files[1].exists())
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The old request has been removed from the manager, so getRequest yields null for it,
        // while new.txt's request remains. The order follows enqueued.
        assertEquals(listOf(null, "new.txt"), DownloadManagerHost.enqueued.map { manager.getRequest(it)?.let { shadowOf(it).title } })
    }
}
