/*
 * Ties Android's DownloadManager to a Realm table of FileDownload records so downloads can be
 * started, looked up by URL, opened or shared, and cleaned up. startDownload enqueues a request
 * into the app's external Downloads folder, starts FileDownloadService and stores the returned
 * download id in Realm. Later calls find the record by URL and use its downloadManagerId to ask
 * DownloadManager for the local URI and MIME type. Each instance opens its own Realm in init,
 * after injection, and destroy must be called to close it; the companion's deleteOldDownloads
 * cleans up on a background thread without needing an instance.
 */
package ch.beekeeper.sdk.ui.utils

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.model.local.FileDownload
import ch.beekeeper.sdk.core.network.CustomHeaderBuilder
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransaction
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransactionAsync
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.services.FileDownloadService

import io.realm.Realm

import java.io.File
import java.io.FileNotFoundException
import java.net.URI

import javax.inject.Inject

import me.sargunvohra.lib.ktunits.days

import org.jetbrains.anko.doAsync

class FileDownloadUtils(private val context: Context) : Destroyable {
    @Inject
    lateinit var credentials: BeekeeperCredentials
    @Inject
    lateinit var realmFactory: RealmFactory
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val realm: Realm

    init {
        injectDependencies(context)
        // This must follow injectDependencies, since realmFactory is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        realm = realmFactory.createInstance()
    }

    override fun destroy() {
        realm.close()
    }

    /**
     * The live query over records with this url is bound to this instance's Realm, so the result
     * is only usable until destroy closes it.
     */
    fun getFile(url: String): SingleItemData<FileDownload> = RealmResultsSingleItemData(
            realm.where(FileDownload::class.java).equalTo("url", url).findAll())

    fun removeDownload(fileDownload: FileDownload) {
        // Records still in the initial state are left untouched.
        if (fileDownload.state == FileDownload.STATE_INITIAL) {
            return
        }

        // The two steps are guarded separately, so a failure in DownloadManager.remove still lets
        // the Realm record be deleted.
        val downloadId = fileDownload.downloadManagerId
        try {
            downloadManager.remove(fileDownload.downloadManagerId)
        } catch (e: Throwable) {
            Logging.exception(javaClass.name, e)
        }
        try {
            realm.executeSafeTransactionAsync(DeleteIfExistsTransaction(FileDownload::class.java, "downloadManagerId", downloadId))
        } catch (e: Throwable) {
            Logging.exception(javaClass.name, e)
        }
    }

    fun startDownload(url: String, fileName: String, mimeType: String? = null) {
        startDownload(Uri.parse(url), fileName, mimeType)
    }

    fun startDownload(url: Uri, fileName: String, mimeType: String? = null) {
        // The file on disk may get a suffixed name to avoid clashes, while the notification title
        // below keeps the name as given.
        val safeFileName = getSafeFileName(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
        val request = DownloadManager.Request(url)
        request.setTitle(fileName)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        // The file lands in the app-specific Downloads folder, which deleteFromFileSystem later
        // scans for old files.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, safeFileName)
        request.allowScanningByMediaScanner()
        request.setVisibleInDownloadsUi(false)
        addRequestHeaders(url, request)
        // The id returned by enqueue links the DownloadManager entry to the Realm record written
        // below; that write is asynchronous, so getFile may not see the record right away.
        val downloadManagerId = downloadManager.enqueue(request)
        FileDownloadService.start(context)
        realm.executeSafeTransactionAsync(CreateOrUpdateTransaction(FileDownload(url.toString(), fileName, downloadManagerId, mimeType)))
    }

    private fun addRequestHeaders(uri: Uri, request: DownloadManager.Request) {
        // Auth headers are added only for URIs of the current tenant, and only when both a token
        // and a token public id exist, so other hosts never get the JWT.
        if (BeekeeperUrls.isCurrentTenantUri(uri, credentials)) {
            if (credentials.hasToken() && credentials.hasTokenPublicId()) {
                val customHeaders = CustomHeaderBuilder().jwtAuthorization(uri, credentials).build()
                for ((key, value) in customHeaders) {
                    request.addRequestHeader(key, value)
                }
            }
        }
    }

    /**
     * Inserts " (n)" before the last dot, counting from 2, until no file of that name exists in
     * dir. For example, "report.pdf" becomes "report (2).pdf", then "report (3).pdf"; "notes"
     * becomes "notes (2)"; and "a.tar.gz" becomes "a.tar (2).gz". Only the name is returned.
     */
    private fun getSafeFileName(dir: File?, fileName: String): String {
        var newFile = File(dir, fileName)
        if (newFile.exists()) {
            var i = 2
            val indexOfExtension = if (fileName.contains(".")) fileName.lastIndexOf('.') else fileName.length
            do {
                newFile = File(dir, "${fileName.substring(0, indexOfExtension)} ($i)${fileName.substring(indexOfExtension)}")
                i++
            } while (newFile.exists())
        }
        return newFile.name
    }

    @Throws(FileNotFoundException::class, ActivityNotFoundException::class)
    fun openFile(fileDownload: FileDownload, send: Boolean = false) {
        // Downloads that are not finished are ignored without error.
        if (!fileDownload.isFinished) {
            return
        }
        var uri: Uri? = getUriForDownloadedFile(fileDownload.downloadManagerId)
        // With no local file left, the stale entry is removed before the caller is told by the
        // exception.
        if (uri == null) {
            removeDownload(fileDownload)
            throw FileNotFoundException()
        } else {
            val action = if (send) Intent.ACTION_SEND else Intent.ACTION_VIEW
            var intent = Intent(action)
            // Assigning flags replaces any earlier ones; NEW_TASK is added below because the
            // context need not be an Activity.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val mimeType = getMimeType(fileDownload)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (send) {
                intent.type = mimeType
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent = Intent.createChooser(intent, context.getString(R.string.title_share))
            } else {
                intent.setDataAndType(uri, mimeType)
                // Only below Android N, if no app handles the content URI, the raw local URI from
                // DownloadManager is tried instead; if that fails too, ActivityNotFoundException
                // is thrown.
                if (!IntentUtils.canIntentBeHandled(context, intent) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = getUriForDownloadedFile(fileDownload.downloadManagerId, useFileScheme = true)
                    intent.setDataAndType(uri, mimeType)
                    if (!IntentUtils.canIntentBeHandled(context, intent)) {
                        throw ActivityNotFoundException()
                    }
                }
                // Read access to the URI is granted to the apps that can handle the intent.
                IntentUtils.grantPermissionForUri(context, uri!!, intent)
            }
            context.startActivity(intent)
        }
    }

    fun getUriForDownloadedFile(downloadId: Long, useFileScheme: Boolean = false): Uri? {
        // A null cursor counts as no file.
        val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId)) ?: return null

        cursor.use {
            // IllegalArgumentException comes from a missing column in getColumnIndexOrThrow or
            // from a local URI that URI.create or File cannot accept; both yield null.
            return try {
                it.moveToFirst()
                if (it.isAfterLast) {
                    null
                } else {
                    val uriString = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                    // With useFileScheme the stored local URI is returned as parsed; otherwise it
                    // becomes a File passed through FileUtils.fromFile.
                    when {
                        uriString == null -> null
                        useFileScheme -> Uri.parse(uriString)
                        else -> FileUtils.fromFile(context, File(URI.create(uriString)))
                    }
                }
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }

    /**
     * Sources are tried in order, and the first non-null type not in GENERIC_TYPES wins: the
     * stored type, the type DownloadManager reports, the type for the original URL, then the type
     * for the local URI. For example, if the stored type is null, DownloadManager says
     * "application/octet-stream" and the URL gives "application/pdf", the result is
     * "application/pdf".
     */
    fun getMimeType(fileDownload: FileDownload): String {
        val fromDb = fileDownload.mimeType
        if (isAcceptableMimeType(fromDb)) {
            return fromDb!!
        }
        val fromDownloadManager = downloadManager.getMimeTypeForDownloadedFile(fileDownload.downloadManagerId)
        if (isAcceptableMimeType(fromDownloadManager)) {
            return fromDownloadManager!!
        }
        var mimeType = FileUtils.getMimeType(Uri.parse(fileDownload.url), context.contentResolver)
        if (isAcceptableMimeType(mimeType)) {
            return mimeType!!
        }
        val localUri = downloadManager.getUriForDownloadedFile(fileDownload.downloadManagerId)
        if (localUri != null) {
            mimeType = FileUtils.getMimeType(localUri, context.contentResolver)
            if (isAcceptableMimeType(mimeType)) {
                return mimeType!!
            }
        }

        // The guess from the file name is returned even when generic; with no file name, the last
        // rejected value is kept.
        if (fileDownload.fileName != null) {
            mimeType = FileUtils.getMimeTypeFromUrl(Uri.parse(fileDownload.fileName!!))
        }

        // setOf keeps insertion order, so the fallback is "application/octet-stream".
        return mimeType ?: GENERIC_TYPES.first()
    }

    private fun isAcceptableMimeType(mimeType: String?) = mimeType != null && !GENERIC_TYPES.contains(mimeType)

    companion object {
        private val GENERIC_TYPES = setOf("application/octet-stream", "binary/octet-stream")

        internal val MAX_FILE_AGE = 2.days

        // A missing record counts as the initial state.
        fun getDownloadState(fileDownload: SingleItemData<FileDownload>): Int {
            return fileDownload.item?.state ?: FileDownload.STATE_INITIAL
        }

        // This builds its own RealmFactory so no instance is needed; every error on the background
        // thread is logged, not thrown.
        fun deleteOldDownloads(context: Context) {
            val realmFactory = RealmFactory(context)
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            doAsync {
                try {
                    if (!realmFactory.isValid()) {
                        return@doAsync
                    }

                    // Cutoff in epoch milliseconds: anything last modified before now minus two
                    // days is deleted.
                    val olderThan = System.currentTimeMillis() - MAX_FILE_AGE.toMilliseconds
                    // use closes this Realm, which is opened on the background thread that uses
                    // it.
                    realmFactory.createInstance().use { deleteFromDownloadManager(downloadManager, olderThan, it) }
                    deleteFromFileSystem(context.applicationContext, olderThan)
                } catch (e: Throwable) {
                    Logging.exception(javaClass.name, e)
                }
            }
        }

        internal fun deleteFromDownloadManager(downloadManager: DownloadManager, olderThan: Long, realm: Realm) {
            // For each successful download older than the cutoff, the Realm records and the
            // DownloadManager entry are removed inside one transaction.
            realm.executeSafeTransaction {
                val query = DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
                downloadManager.query(query)?.apply {
                    moveToFirst()
                    while (!isAfterLast) {
                        if (getLong(getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)) < olderThan) {
                            val id = getLong(getColumnIndex(DownloadManager.COLUMN_ID))
                            it.where(FileDownload::class.java).equalTo("downloadManagerId", id).findAll().deleteAllFromRealm()
                            downloadManager.remove(id)
                        }
                        moveToNext()
                    }
                    close()
                }
            }
        }

        // Files directly in the Downloads folder older than the cutoff are deleted whether or not
        // a record exists; errors are logged.
        internal fun deleteFromFileSystem(context: Context, olderThan: Long) {
            try {
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                if (dir != null) {
                    if (dir.isDirectory) {
                        val children = dir.listFiles()
                        if (children != null) {
                            children
                                    .filter { it.lastModified() < olderThan }
                                    .forEach { it.delete() }
                        }
                    }
                }
            } catch (e: Throwable) {
                Logging.exception(javaClass.name, e)
            }
        }
    }
}
