/*
 * Offers the user a newer app version, either by opening the Play Store page or by downloading an
 * APK with DownloadManager and then asking to install it. startUpgrade acts at once, while
 * handleUpgradeWithPrompt first asks in a dialog; both branch on whether the Update is null, a
 * Play Store update or an ad hoc one, and handleAnnouncement builds an intent for an announcement
 * screen. Prompts are throttled through UserPreferences: lastUpdatePopupTime and the set of seen
 * announcement ids limit dialogs to one per 24 hours, and none appear in a debug config. For ad
 * hoc updates, the APK path comes from the app-specific external Downloads directory plus the
 * encoded app name and version. If that file exists, the install dialog is shown; otherwise the
 * file is downloaded, the completion broadcast is awaited, and then the install dialog is shown.
 */
package ch.beekeeper.sdk.ui.utils

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.model.Announcement
import ch.beekeeper.sdk.core.model.Update
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.AnnouncementActivity
import ch.beekeeper.sdk.ui.dialogs.showIfPossible

import java.io.File
import java.net.URLEncoder

import javax.inject.Inject

import me.sargunvohra.lib.ktunits.hours

/**
 * Helper class to handle upgrade of the app by opening PlayStore or performing ad hoc upgrade depending if
 * the update is a PlayStore update or an ad hoc one and if the update file is already available or not.
 */
class AppUpgradeHandler(private val context: Context) {

    /**
     * MIME_TYPE_APK is used both for the download request and for the install intent, and the
     * interval is the minimum gap that shouldPrompt enforces between prompts.
     */
    companion object {
        private const val MIME_TYPE_APK = "application/vnd.android.package-archive"
        /**
         * 24 hours; shouldPrompt compares the milliseconds elapsed since the last popup against
         * this value.
         */
        private val UPDATE_POPUP_INTERVAL = 24.hours
    }

    // Flag to avoid prompting to install app several times over upgrading process.
    private var showInstallPopup = true

    /**
     * These are lateinit and are assigned through member injection requested from init, so reading
     * them before that assignment throws.
     */
    @Inject lateinit var config: BeekeeperConfig
    @Inject lateinit var preferences: UserPreferences

    init {
        // This runs during construction, so config and preferences are filled before any public
        // method can read them.
        injectDependencies(context)
    }

    /**
     * Gets application name
     *
     * @return application name
     */
    private fun getAppName(): CharSequence {
        // If the package manager cannot resolve this app's own info, the package name is used
        // instead, so the APK file name still gets a prefix.
        return try {
            val packageManager: PackageManager = context.packageManager
            val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            packageManager.getApplicationLabel(applicationInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            context.packageName
        }
    }

    /**
     * Starts upgrade process if there is a new version of the app by opening PlayStore or downloading new app version from
     * the ad hoc service.
     *
     * @param update   optional to upgrade info
     * @param dismissible is upgrade to the new version of the app dismissible or not
     */
    fun startUpgrade(update: Update?, dismissible: Boolean) {
        // A null update carries no details, so the store page of this app's own package is opened.
        // When the upgrade is not dismissible, the hosting activity is finished after the store is
        // launched.
        when {
            update == null -> {
                openPlayStore(context.packageName)
                if (!dismissible) {
                    finish()
                }
            }
            update.isPlayStoreUpdate -> {
                openPlayStore(update.bundleId)
                if (!dismissible) {
                    finish()
                }
            }
            else -> {
                // The ad hoc path does not finish here; a non-cancellable flow only finishes when
                // the user presses cancel in the install dialog.
                handleAdHocUpgrade(update, dismissible)
            }
        }
    }

    /**
     * Handles new announcement
     *
     * @param announcement announcement
     * @return intent to open announcement view or null
     */
    fun handleAnnouncement(announcement: Announcement): Intent? {
        // A dismissible announcement is shown only if it is unseen and the 24-hour window has
        // passed, while a non-dismissible one is returned on every call. Either way its id is
        // recorded and the popup time is reset, which also delays update prompts for another
        // interval.
        return if (shouldPrompt(announcement.id) || !announcement.isDismissible) {
            preferences.markPrompted(announcement.id)
            AnnouncementActivity.IntentBuilder(context, announcement.url).build()
        } else {
            null
        }
    }

    /**
     * Handles possible upgrade to the next version of the app by opening PlayStore or downloading new app version from
     * the ad hoc service. If no update info is given, upgrade through PlayStore is offered.
     *
     * @param update optional to upgrade info
     */
    fun handleUpgradeWithPrompt(update: Update?) {
        when {
            update == null -> {
                handlePlayStoreUpgradeWithPrompt(context.packageName)
            }
            update.isPlayStoreUpdate -> {
                handlePlayStoreUpgradeWithPrompt(update.bundleId)
            }
            else -> {
                handleAdHocUpgradeWithPrompt(update)
            }
        }
    }

    /**
     * Throttled by shouldPrompt; the timestamp is reset once the dialog is requested, whatever the
     * user picks, so cancelling still silences prompts for 24 hours.
     */
    private fun handlePlayStoreUpgradeWithPrompt(appId: String) {
        if (shouldPrompt()) {
            val builder = AlertDialog.Builder(context)
                    .setTitle(R.string.app_update_title)
                    .setMessage(R.string.update_app_store_info)
                    .setPositiveButton(R.string.update_app_confirm_button) { _, _ ->
                        openPlayStore(appId)
                    }
                    .setNegativeButton(R.string.btn_cancel, null)

            builder.showIfPossible()
            preferences.markPrompted()
        }
    }

    /**
     * The market: scheme is tried first. If no app handles it, the web store URL is tried; an
     * ActivityNotFoundException from that second launch propagates to the caller.
     */
    private fun openPlayStore(bundleId: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$bundleId")))
        } catch (e: ActivityNotFoundException) {
            // If device is without PlayStore try open playstore in browser
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$bundleId")))
        }
    }

    /**
     * An APK already downloaded for this version is offered for install at most once per handler
     * instance, without the 24-hour throttle. Otherwise the user is asked, with throttling,
     * whether to download it, and the install dialog stays cancellable.
     */
    private fun handleAdHocUpgradeWithPrompt(update: Update) {
        val updateFile = getUpdateFile(update.version)
        if (updateFile != null && updateFile.exists()) {
            if (showInstallPopup) {
                showInstallPopup = false
                showInstallUpdatePopup(updateFile, true)
            }
            return
        }
        if (shouldPrompt()) {
            val builder = AlertDialog.Builder(context)
                    .setTitle(R.string.app_update_title)
                    .setMessage(StringFormatter.format(context.getString(R.string.warning_update_body), update.version))
                    .setPositiveButton(R.string.btn_yes) { _, _ ->
                        upgrade(update, true)
                    }
                    .setNegativeButton(R.string.btn_no, null)

            builder.showIfPossible()
            preferences.markPrompted()
        }
    }

    /**
     * This is the same file check as the prompted path, but without throttling. The cancellable
     * value is passed on to the install dialog.
     */
    private fun handleAdHocUpgrade(update: Update, cancellable: Boolean) {
        val updateFile = getUpdateFile(update.version)
        if (updateFile != null && updateFile.exists()) {
            if (showInstallPopup) {
                showInstallPopup = false
                showInstallUpdatePopup(updateFile, cancellable)
            }
            return
        }
        upgrade(update, cancellable)
    }

    /**
     * The download is written to the same path that getUpdateFile returns, so a later call finds
     * it and skips downloading. If no path can be built, nothing happens. The anonymous receiver
     * hears every download completion, ignores other ids, and unregisters itself once its own
     * download finishes, whether or not it succeeded.
     */
    private fun upgrade(update: Update, cancellable: Boolean) {
        val downloadmanager: DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val apkFile = getUpdateFile(update.version)
        if (apkFile != null) {
            val request = DownloadManager.Request(Uri.parse(update.url))
            request.setMimeType(MIME_TYPE_APK)
            request.setDestinationUri(Uri.fromFile(apkFile))
            val downloadReference = downloadmanager.enqueue(request)
            context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The !! throws if a completion broadcast arrives without extras.
                    val referenceId = intent.extras!!.getLong(DownloadManager.EXTRA_DOWNLOAD_ID)
                    if (downloadReference == referenceId) {
                        context.unregisterReceiver(this)
                        // The download counts as successful only if the cursor is non-null, has a
                        // first row, and its status equals STATUS_SUCCESSFUL; a null cursor gives
                        // null, which compares false.
                        val successful = downloadmanager.query(DownloadManager.Query().setFilterById(downloadReference))?.use {
                            it.moveToFirst() &&
                                it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                        } == true
                        if (!successful) {
                            return
                        }
                        // Clearing the flag stops a later handle call, which will now find the
                        // file, from opening a second install dialog.
                        showInstallPopup = false
                        showInstallUpdatePopup(apkFile, cancellable)
                    }
                }
            }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    /**
     * Touches outside do not close this dialog. Pressing cancel finishes the hosting activity only
     * when cancellable is false.
     */
    private fun showInstallUpdatePopup(apkFile: File, cancellable: Boolean) {
        val dialog: Dialog = AlertDialog.Builder(context)
                .setTitle(R.string.app_update_title)
                .setPositiveButton(R.string.btn_install_now) { _, _ ->
                    installUpdate(apkFile)
                }
                .setNegativeButton(R.string.btn_cancel) { _, _ ->
                    if (!cancellable) {
                        finish()
                    }
                }
                .create()
        dialog.setCanceledOnTouchOutside(false)

        dialog.showIfPossible()
    }

    private fun installUpdate(apk: File) {
        // From Android N onward, ACTION_INSTALL_PACKAGE is used with a read grant for the URI from
        // FileUtils. Earlier versions use ACTION_VIEW in a new task.
        val install: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
        } else {
            Intent(Intent.ACTION_VIEW).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
        install.setDataAndType(FileUtils.fromFile(context, apk), MIME_TYPE_APK)
        if (!IntentUtils.canIntentBeHandled(context, install) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            install.setDataAndType(Uri.fromFile(apk), MIME_TYPE_APK)
        }
        context.startActivity(install)
    }

    /**
     * This overload adds the rule that the announcement id must not already be marked as seen.
     */
    private fun shouldPrompt(announcementId: String): Boolean {
        return !preferences.wasAnnouncementSeen(announcementId) && shouldPrompt()
    }

    private fun shouldPrompt(): Boolean {
        val now = System.currentTimeMillis()
        // For example, a last popup 23 hours ago gives 82,800,000 ms, which is not more than
        // 86,400,000 ms, so the result is false; a debug config always gives false.
        return now - preferences.lastUpdatePopupTime > UPDATE_POPUP_INTERVAL.toMilliseconds && !config.isDebug
    }

    /**
     * Records the announcement as seen and resets the shared popup timestamp used by every prompt.
     */
    private fun UserPreferences.markPrompted(announcementId: String) {
        addAnnouncementSeen(announcementId)
        markPrompted()
    }

    private fun UserPreferences.markPrompted() {
        lastUpdatePopupTime = System.currentTimeMillis()
    }

    /**
     * Any throwable while building the path is logged and turned into null; callers treat null as
     * "no file", and upgrade then skips the download.
     */
    private fun getUpdateFile(version: String): File? {
        return try {
            val fileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            File(fileDir, getInstallationFileName(version))
        } catch (throwable: Throwable) {
            Logging.exception(javaClass.name, throwable)
            null
        }
    }

    private fun getInstallationFileName(version: String): String {
        // URL-encoding keeps the app label safe in a file name; for example, "My App" and version
        // "1.2" give "My+App-1.2.apk".
        return URLEncoder.encode("${getAppName()}-$version.apk", "UTF-8")
    }

    /**
     * This only has an effect when the context is an Activity; for any other context it does
     * nothing.
     */
    private fun finish() {
        (context as? Activity)?.finish()
    }

}
