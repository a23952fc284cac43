package ch.beekeeper.app

import android.app.DownloadManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.CursorWrapper
import ch.beekeeper.sdk.ui.services.FileDownloadService
import org.junit.Assert.assertEquals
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
        override fun isAfterLast() = position >= count
    }

    companion object {
        val enqueued = mutableListOf<Long>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerHost::class])
class DownloadTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    /**
     * DownloadManager's part: fetches the download's URL with its headers into its destination,
     * marks it successful, tells the app, and runs the job the app scheduled for it.
     */
    private fun completeDownload(id: Long) {
        val app = AppHost.app
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = shadowOf(shadowOf(manager).getRequest(id))
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        request.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(connection.inputStream.readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        AppHost.idle()
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val job = AppHost.waitFor { scheduler.allPendingJobs.lastOrNull() }
        val service = Robolectric.buildService(Class.forName(job.service.className) as Class<FileDownloadService>).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleWork", ClassParameter.from(Intent::class.java, Intent()))
        AppHost.idle()
    }

    @Test
    fun aFileOfAPostIsDownloadedAndOpened() {
        val app = AppHost.start()
        DownloadManagerHost.enqueued.clear()
        data {
            addPost(stream(101), userByName("clara"), "Agenda", "For Monday", emptyList(), emptyList(), emptyList(), null).files =
                listOf(addFile("agenda.txt", "text/plain", "attachment_file", "1. Budget\n2. Outing".toByteArray()))
        }
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Agenda").get()

        AppHost.tap(screen, AppHost.waitForText(screen, "agenda.txt"))
        completeDownload(AppHost.waitFor { DownloadManagerHost.enqueued.lastOrNull() })

        val opened = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW to "text/plain", opened.action to opened.type)
        assertEquals("1. Budget\n2. Outing", app.contentResolver.openInputStream(opened.data!!)!!.reader().readText())
    }
}
