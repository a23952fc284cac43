/*
 * Mirrors the Android DownloadManager's state into locally stored FileDownload records.
 * FileDownloadMonitor, a broadcast receiver, calls start only while the app is in the foreground;
 * start enqueues work under one fixed job id, and onHandleWork runs processDownloads on the
 * background worker. That loop opens one Realm instance and re-queries all DownloadManager entries
 * every 250 ms. Each pass writes progress percentages for running downloads and final states for
 * successful or failed ones. The loop stops once no download is running, and none is pending or
 * paused while the device is online.
 */
package ch.beekeeper.sdk.ui.services

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor

import androidx.core.app.JobIntentService

import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.model.local.FileDownload
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.context
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransaction
import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver

import io.realm.Realm

import javax.inject.Inject

import me.sargunvohra.lib.ktunits.milliseconds

class FileDownloadService : JobIntentService() {

    companion object {

        /**
         * JobIntentService expects the same job id for every enqueueWork call made for one service
         * class, so this value is shared by all requests.
         */
        private const val FILE_DOWNLOAD_SERVICE_JOB_ID = 1

        /**
         * Poll period in milliseconds, converted once from the ktunits duration; processDownloads
         * sleeps this long between passes.
         */
        val DOWNLOAD_PROGRESS_CHECKING_INTERVAL = 250.milliseconds.toMilliseconds

        fun start(context: Context) {
            // Enqueue failures are logged rather than rethrown, so callers such as the broadcast
            // receiver do not crash.
            try {
                enqueueWork(context, FileDownloadService::class.java, FILE_DOWNLOAD_SERVICE_JOB_ID, Intent())
            } catch (e: Throwable) {
                Logging.exception(javaClass.name, e)
            }
        }
    }

    // region Injected

    @Inject
    lateinit var realmFactory: RealmFactory

    @Inject
    lateinit var network: ConnectivityService

    // endregion

    // region Properties

    private val downloadManager: DownloadManager by lazy {
        // Resolved on first use, after the service has a context, because getSystemService cannot
        // be called during construction.
        getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    // endregion

    // region Lifecycle

    override fun onCreate() {
        super.onCreate()
        // Fills the @Inject fields before onHandleWork can read realmFactory or network.
        injectDependencies(context)
    }

    // endregion

    // region JobIntentService

    override fun onHandleWork(intent: Intent) = try {
        // Any error thrown in the polling loop is logged and swallowed, so the work item still
        // completes.
        processDownloads()
    } catch (e: Throwable) {
        Logging.exception(javaClass.name, e)
    }

    // endregion

    // region Private Methods

    private fun processDownloads() {

        logDebug("Processing all downloads")

        // An empty Query has no id or status filter, so each pass sees every download the
        // DownloadManager reports to this app.
        val query = DownloadManager.Query()

        // One Realm instance serves the whole loop, and use closes it when the loop breaks or
        // throws.
        realmFactory.createInstance().use { realm ->
            while (true) {
                // This flag is reset on each pass; a running download clears it, and so does a
                // pending or paused one while online, which keeps the polling going.
                var allFileDownloadsFinished = true
                downloadManager.query(query)?.use { cursor ->
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                        val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        when (downloadStatus) {
                            DownloadManager.STATUS_PENDING, DownloadManager.STATUS_PAUSED -> {
                                // When offline, pending or paused downloads do not keep the loop
                                // alive, so the work can end instead of waiting for connectivity.
                                if (network.isOnline) allFileDownloadsFinished = false
                            }
                            DownloadManager.STATUS_RUNNING -> {
                                updateDownloadProgress(realm, downloadId, cursor)
                                allFileDownloadsFinished = false
                            }
                            // Successful and failed rows leave the flag set, so a pass that finds
                            // only finished downloads ends the loop.
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                logInfo("Download successful")
                                updateDownloadStatus(realm, downloadId, downloadStatus)
                            }
                            DownloadManager.STATUS_FAILED -> {
                                val uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                                val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                                logInfo("Download failed for URL: $uri")
                                updateDownloadStatus(realm, downloadId, downloadStatus)
                                // The FileDownloadException carries the DownloadManager reason
                                // code into the log message.
                                logException(FileDownloadException(reason))
                                try {
                                    // Removing the failed entry stops later passes from reporting
                                    // it again; an error here is logged so the remaining rows are
                                    // still processed.
                                    downloadManager.remove(downloadId)
                                } catch (e: Throwable) {
                                    Logging.exception(javaClass.name, e)
                                }
                            }
                        }
                        cursor.moveToNext()
                    }
                    cursor.close()
                }
                // Example: a single running download keeps the loop going, with each pass writing
                // its progress and sleeping 250 ms; once its row turns successful, that pass
                // writes the finished state and the loop breaks.
                if (allFileDownloadsFinished) break else Thread.sleep(DOWNLOAD_PROGRESS_CHECKING_INTERVAL)
            }
        }
    }

    private fun updateDownloadStatus(realmInstance: Realm, fileDownloadId: Long, status: Int) {
        // getDownloadState throws for any status other than successful or failed; processDownloads
        // calls this method only for those two.
        val downloadState = getDownloadState(status)
        realmInstance.executeSafeTransaction { realm ->
            Repository.getFileDownloadByDownloadManagerId(realm, fileDownloadId)?.apply {
                state = downloadState
            }
        }
    }

    private fun updateDownloadProgress(realmInstance: Realm, id: Long, cursor: Cursor) {
        val bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
        val bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
        // Example: 1,500 of 6,000 bytes gives (1500 × 100) / 6000 = 25; a total of zero or less
        // yields 0 instead of dividing by it.
        val percentage = if (bytesTotal > 0) ((bytesSoFar * 100L) / bytesTotal).toInt() else 0
        realmInstance.executeSafeTransaction { realm ->
            Repository.getFileDownloadByDownloadManagerId(realm, id)?.apply {
                downloadProgressPercentage = percentage
            }
        }
    }

    // Maps a DownloadManager status to the stored download state (2 = success, 3 = error)
    private fun getDownloadState(status: Int): Int {
        return when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> FileDownload.STATE_FINISHED
            DownloadManager.STATUS_FAILED -> FileDownload.STATE_FAILED
            else -> throw IllegalArgumentException("Unknown download status: $status")
        }
    }

    // endregion

    // region Nested

    class FileDownloadMonitor : BroadcastReceiver() {

        @Inject
        lateinit var appLifecycleObserver: AppLifecycleObserver

        override fun onReceive(context: Context, intent: Intent) {
            // The system creates receivers, so fields are injected on every broadcast before
            // appLifecycleObserver is read.
            injectDependencies(context)
            if (appLifecycleObserver.isAppInForeground) {
                start(context)
            }
        }
    }

    /**
     * reason holds the DownloadManager COLUMN_REASON code, and the message embeds it, printing
     * null when no code was given.
     */
    class FileDownloadException(private val reason: Int?) : Exception() {
        override val message: String?
            get() = "Failed to download file: $reason"
    }

    // endregion
}
