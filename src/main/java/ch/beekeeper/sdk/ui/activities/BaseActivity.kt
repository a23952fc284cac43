/*
 * Sets up shared behaviour for screens. On creation it checks the Realm factory, attaches a
 * headless connectivity fragment and subscribes to authentication errors. It may also block
 * screenshots, and it wires the realtime connection and the blocking loading indicator to a
 * progress dialog. Setting the content view finds the toolbar and loading view, installs the
 * toolbar as the support action bar and gives the error handler the base view. onStart then paints
 * the toolbar and status bar from the overridable colour properties. The injected fields must be
 * assigned before onCreate, because it reads realmFactory and preferences at once, and back
 * navigation runs through onBackButton.
 */
package ch.beekeeper.sdk.ui.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.network.AuthenticationErrorManager
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateConnection
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.authentication.AuthenticationManager
import ch.beekeeper.sdk.ui.authentication.LogoutManager
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager
import ch.beekeeper.sdk.ui.customviews.Toolbar
import ch.beekeeper.sdk.ui.dialogs.CommonDialogs
import ch.beekeeper.sdk.ui.fragments.ConnectivityFragment
import ch.beekeeper.sdk.ui.fragments.FragmentBuilder
import ch.beekeeper.sdk.ui.utils.ErrorHandler
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.RealTimeConnectionManager
import ch.beekeeper.sdk.ui.utils.SnackbarUtil
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.hideSoftKeyboard
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import javax.inject.Inject

import org.jdeferred.FailCallback
import org.jdeferred.Promise

abstract class BaseActivity : Activity() {

    /**
     * Looked up in setContentView; on a layout without that view it stays null, and showLoading
     * and hideLoading then do nothing.
     */
    private var loadingView: View? = null
    /**
     * Only setContentView assigns this, and only when the layout's toolbar view is this Toolbar
     * type.
     */
    protected var toolbar: Toolbar? = null
        private set
    /**
     * Kept from supportActionBar so setSubtitle can reach it; null until setContentView finds a
     * toolbar.
     */
    private var actionBar: ActionBar? = null
    /**
     * When true, setContentView swaps the up arrow for a close icon.
     */
    protected open val hasCrossHomeIcon: Boolean = false
    /**
     * When true, content is laid out under the status bar on Lollipop and later, and
     * applyThemeColors picks the transparent status bar colour.
     */
    protected open val hasTransparentStatusBar: Boolean = false
    /**
     * Assigned in setupRealtime; if onCreate stopped early for an invalid Realm it is never set,
     * and reading it throws.
     */
    protected lateinit var realTimeUpdateServiceConnection: RealTimeUpdateConnection
        private set
    /**
     * Non-null only while a dialog from showProgressDialog is current; the null check there stops
     * a second dialog from stacking.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Created on first use, so Glide is only tied to this activity when a subclass asks for it.
     */
    val glide: RequestManager by lazy { Glide.with(this) }

    @Inject
    lateinit var beekeeperConfig: BeekeeperConfig

    @Inject
    lateinit var preferences: UserPreferences

    @Inject
    lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var network: ConnectivityService

    @Inject
    lateinit var credentials: BeekeeperCredentials

    @Inject
    lateinit var realmFactory: RealmFactory

    @Inject
    lateinit var pinLockManager: PinLockManager

    @Inject
    lateinit var authenticationErrorManager: AuthenticationErrorManager

    private lateinit var connectivityFragment: ConnectivityFragment

    /**
     * Its onChanged events show and hide the progress dialog, and while isInProgress is true the
     * back key is ignored.
     */
    val blockingLoadingIndicator = LoadingIndicator()
    /**
     * Built lazily on first access, including through isAuthenticated, and then handed to
     * destroyer and restarter via own.
     */
    val authenticationManager: AuthenticationManager by lazy {
        restarter.own(destroyer.own(AuthenticationManager(this)))
    }

    val isBlockingActionInProgress: Boolean
        get() = blockingLoadingIndicator.isInProgress

    val isAuthenticated: Boolean
        get() = authenticationManager.isAuthenticated

    /**
     * Assumes the title text is the toolbar's first child; null when there is no toolbar or that
     * child is not a TextView.
     */
    protected val toolbarTitle: TextView?
        get() = toolbar?.getChildAt(0) as? TextView

    /**
     * Also the base for the status bar colour, which applyThemeColors derives by darkening it.
     */
    protected open val actionBarBackgroundColor: Int
        get() = colors.main

    protected open val actionBarForegroundColor: Int
        get() = colors.mainContrast

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a usable Realm the activity finishes and skips all setup below, so the lateinit
        // fields it would assign stay unset.
        if (!realmFactory.isValid()) {
            logInfo("Stopping activity due to unavailability of Realm")
            finish()
            return
        }

        // After recreation the framework keeps the fragment under this tag, and it is reused
        // instead of being added a second time.
        connectivityFragment = attachOrRestoreFragment("ConnectivityFragment", ConnectivityFragment.Builder())

        // Every authentication error reported while this is attached ends in
        // handleAuthenticationError's logout.
        restarter.own(RestarterUtil.attach(authenticationErrorManager.authenticationErrors, ::handleAuthenticationError))

        // FLAG_SECURE keeps the window's content out of screenshots and the recent-apps preview.
        if (preferences.featureFlags.areScreenshotsDisallowed()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        setupRealtime()
        setupBlockingLoadingIndicator()
    }

    /**
     * Logs the failing method and path, then runs a LogoutManager owned by destroyer with
     * logout(true) through handleBlocking on this activity.
     */
    private fun handleAuthenticationError(authenticationError: AuthenticationErrorManager.AuthenticationError) {
        logException(RuntimeException("Authentication error on ${authenticationError.method} ${authenticationError.path}"))

        LogoutManager(this).ownedBy(destroyer).logout(true).handleBlocking(this)
    }

    /**
     * Builds and adds the fragment only when none exists under the tag. It is added without a
     * container, so it has no view here, and commitAllowingStateLoss lets the add go through even
     * after state is saved. The commit runs asynchronously, so the returned fragment may not be
     * attached yet.
     */
    private fun <T : Fragment> attachOrRestoreFragment(tag: String, builder: FragmentBuilder<T>): T {
        val fragmentManager = supportFragmentManager
        var fragment: T? = fragmentManager.findFragmentByTag(tag) as T?

        if (fragment == null) {
            fragment = builder.build()

            fragmentManager.beginTransaction()
                    .add(fragment, tag)
                    .commitAllowingStateLoss()
        }

        return fragment
    }

    private fun setupRealtime() {
        // Must be assigned before the manager below is built, because the manager receives this
        // connection.
        realTimeUpdateServiceConnection = destroyer.own(RealTimeUpdateConnection(this))

        destroyer.own(restarter.own(RealTimeConnectionManager(context, realTimeUpdateServiceConnection)))
    }

    /**
     * Maps each onChanged value to showing (true) or hiding (false) the dialog, and also gives
     * destroyer a lambda that hides it.
     */
    private fun setupBlockingLoadingIndicator() {
        restarter.own(RestarterUtil.attach(blockingLoadingIndicator.onChanged) { isInProgress ->
            if (isInProgress) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        })

        destroyer.own { hideProgressDialog() }
    }

    /**
     * Colours are applied on every start, so a change in the colour properties shows once the
     * activity comes back to the front.
     */
    override fun onStart() {
        super.onStart()
        applyThemeColors()
    }

    override fun onDestroy() {
        super.onDestroy()

        currentFocus?.hideSoftKeyboard()
    }

    /**
     * The toolbar's home/up button uses onBackButton directly, without the blocking-action check
     * that onBackPressed applies.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackButton()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    protected open fun onBackButton() {
        finish()
    }

    /**
     * While a blocking action runs, the back key is swallowed so the user cannot leave
     * mid-operation.
     */
    override fun onBackPressed() {
        if (!isBlockingActionInProgress) {
            onBackButton()
        }
    }

    /**
     * Only this overload does the toolbar and loading-view setup, so subclasses must pass a layout
     * resource ID to get it.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        errorHandler.baseView = baseView

        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar while
        // keeping the reported insets steady.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasTransparentStatusBar) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        loadingView = findViewById(R.id.beekeeper_loading)
        // The safe cast leaves toolbar null when the view is missing or has another type, and the
        // action bar setup below is then skipped.
        toolbar = findViewById<View>(R.id.toolbar) as? Toolbar
        toolbar?.let {
            setSupportActionBar(it)
            actionBar = supportActionBar?.also { supportActionBar ->
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                if (hasCrossHomeIcon) {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
                }
            }
        }
    }

    /**
     * Uses the transparent colour when hasTransparentStatusBar is set. Otherwise it darkens the
     * background by 0.2 and forces alpha to 1f, so even a half-transparent toolbar colour gives an
     * opaque status bar.
     */
    protected open fun applyThemeColors() {
        toolbar?.setBackgroundColor(actionBarBackgroundColor)
        toolbar?.foregroundColor = actionBarForegroundColor
        applyStatusBarColor(
            if (hasTransparentStatusBar) {
                ColorUtils.transparentStatusBarColor
            } else {
                ColorUtils.adjustAlpha(ColorUtils.darken(actionBarBackgroundColor, 0.2f), 1f)
            }
        )
    }

    /**
     * statusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; below Lollipop nothing changes.
     */
    private fun applyStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * Calls the toolbar's updateColors after inflating, so it runs with the new items already in
     * the menu.
     */
    fun inflateMenu(menu: Menu, @MenuRes menuResource: Int) {
        menuInflater.inflate(menuResource, menu)
        toolbar?.updateColors()
    }

    fun showLoading() {
        loadingView?.setVisible(true)
    }

    fun hideLoading() {
        loadingView?.setVisible(false)
    }

    /**
     * Repeated true events open no second dialog, and the keyboard is hidden before the dialog
     * appears.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            hideSoftKeyboard()
            progressDialog = CommonDialogs.showProgressDialog(this.context)
        }
    }

    /**
     * Clears the field even when the dialog was already gone, so the next show builds a fresh
     * dialog.
     */
    private fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }

        progressDialog = null
    }

    /**
     * Adds a fail callback that reports the error through errorHandler with errorMessageId and
     * ignoreOffline, and returns the promise from fail so callers can keep chaining.
     */
    open fun handleActionPromise(
            promise: Promise<*, BeekeeperServiceException, Unit>,
            errorMessageId: Int = R.string.error_action_failed
    ): Promise<*, BeekeeperServiceException, Unit> = promise
            .fail(FailCallback { e -> errorHandler.handle(ErrorHandler.Builder(e).message(errorMessageId).ignoreOffline()) })

    /**
     * Does nothing while baseView is null; the CharSequence overload below behaves the same way.
     */
    fun showSnackbar(@StringRes errorStringId: Int) {
        baseView?.let { SnackbarUtil.show(it, errorStringId) }
    }

    fun showSnackbar(errorMessage: CharSequence) {
        baseView?.let { SnackbarUtil.show(it, errorMessage) }
    }

    fun hideSoftKeyboard() {
        currentFocus?.hideSoftKeyboard()
    }

    /**
     * The title here and the subtitle in setSubtitle both go through wrapEmojis with this context
     * before display.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title.wrapEmojis(this.context))
    }

    fun setSubtitle(title: CharSequence) {
        actionBar?.subtitle = title.wrapEmojis(this.context)
    }

    /**
     * The QR branch needs RESULT_OK and non-null data, and the scanned text is handed to
     * LinkHandler. After that every result, QR or not, also goes to pinLockManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 117 is the request code of the QR code scanner
        if (requestCode == 117 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            val qrContent: String = data.getStringExtra("ch.beekeeper.sdk.ui.activities.QrReaderActivity.scanned_text")
            LinkHandler.handle(context, qrContent)
        }
        pinLockManager.handlePinEntry(this, requestCode, resultCode)
    }

    /**
     * True once baseView is non-null.
     */
    val isViewCreated: Boolean get() = baseView != null
}
