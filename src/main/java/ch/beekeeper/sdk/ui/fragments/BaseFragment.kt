/*
 * Base class for SDK fragments, which may only be attached to a BaseActivity and receive their
 * dependencies on the first attach. Lifecycle work is handed to helpers: restarter is started in
 * onStart, stopped in onStop and cleared in onDestroy, while viewRestarter is owned by restarter
 * and cleared in onDestroyView. Destroyer instances free the resources they own in onDestroy or
 * onDestroyView. UI helpers use the fragment's own toolbar, loading view or root view when the
 * layout provides one, and otherwise forward the call to the host activity.
 */
package ch.beekeeper.sdk.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.logging.LoggingUtils
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.customviews.Toolbar
import ch.beekeeper.sdk.ui.exceptions.NotAttachedException
import ch.beekeeper.sdk.ui.utils.ErrorHandler
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.SnackbarUtil
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.tasks.DestroyableHandler

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import javax.inject.Inject

import org.jdeferred.Promise

abstract class BaseFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so every baseActivity?. call below does nothing
     * while the fragment is detached.
     */
    private var baseActivity: BaseActivity? = null

    /**
     * Stays true after the first injection, so a fragment that is detached and attached again is
     * not injected twice.
     */
    private var injected = false
    private var glideField: RequestManager? = null
    private var loadingView: View? = null

    protected var toolbar: Toolbar? = null

    internal val destroyer = Destroyer()
    /**
     * Holds work that should run only between onStart and onStop.
     */
    val restarter = Restarter()

    /**
     * Owned by restarter from onCreate, so it starts and stops with restarter, but it is cleared
     * as soon as the view is destroyed.
     */
    val viewRestarter = Restarter()

    /**
     * Owns what is bound to the current view; destroyed in onDestroyView.
     */
    internal val viewDestroyer = Destroyer()

    protected open fun getToolbarBackgroundColor() = colors.main

    /**
     * Owned by destroyer; its pending callbacks are also dropped in onStop and onDetach.
     */
    protected val handler = destroyer.own(DestroyableHandler())
    protected val loadingIndicator = LoadingIndicator()

    /**
     * Created on first read from the current activity, then cached for the fragment's lifetime;
     * onResume resumes requests only if this getter has already run.
     */
    protected val glide: RequestManager
        get() {
            if (glideField == null) {
                glideField = Glide.with(activity)
            }
            return glideField!!
        }

    @Inject
    lateinit var colors: BeekeeperColors
    @Inject
    lateinit var preferences: UserPreferences
    @Inject
    lateinit var network: ConnectivityService
    @Inject
    lateinit var errorHandler: ErrorHandler
    @Inject
    lateinit var analytics: Analytics

    /**
     * False while detached, because the null-safe comparison with true fails.
     */
    protected val isBlockingActionInProgress: Boolean
        get() = baseActivity?.isBlockingActionInProgress == true

    /**
     * Returns the host BaseActivity, so context is null before onAttach and after onDetach, and
     * the context!! calls in setTitle and setSubtitle throw then.
     */
    override fun getContext(): Context? = baseActivity

    /**
     * Strips a trailing "Fragment" from the class name, e.g. "ProfileFragment" becomes "Profile";
     * a name without that suffix is used unchanged.
     */
    protected open val screenName: String
        get() = this.javaClass.simpleName.removeSuffix("Fragment")

    open fun handleBackPressed(): Boolean {
        return false
    }

    protected abstract val layoutResource: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug("onCreate: ${screenName} (${LoggingUtils.serializeBundle(arguments)})")

        setHasOptionsMenu(true)

        // While started, the error handler shows errors on this fragment's view. stop clears it
        // only if it still points at this view, so a view set by another fragment in the meantime
        // is kept.
        restarter.own(object : Restartable {
            override fun start() {
                errorHandler.baseView = this@BaseFragment.view
            }

            override fun stop() {
                if (errorHandler.baseView == this@BaseFragment.view) errorHandler.baseView = null
            }
        })
        restarter.own(viewRestarter)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        logDebug("onAttach: $screenName")

        // Any host that is not a BaseActivity fails here with a ClassCastException.
        baseActivity = context as? BaseActivity
                ?: throw ClassCastException("A BaseFragment can only be attached to a BaseActivity")
        if (!injected) {
            injectDependencies(baseActivity!!)
            injected = true
        }
    }

    override fun onDetach() {
        super.onDetach()
        logDebug("onDetach: $screenName")

        handler.removeAllCallbacks()
        baseActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutResource, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // A toolbar in the layout takes precedence over the menu passed in by the framework.
        val optionsMenu = toolbar?.menu ?: menu
        optionsMenu?.let { createOptionsMenu(it) }
    }

    private fun createOptionsMenu(menu: Menu) {
        // The fragment might not be attached, so recover gracefully
        try {
            // Calls the protected overload; a NotAttachedException is swallowed and leaves the
            // menu as it was.
            onCreateOptionsMenu(menu)
        } catch (_: NotAttachedException) {
        }
    }

    protected open fun onCreateOptionsMenu(menu: Menu) {

    }

    /**
     * Inflates a menu into the fragment's toolbar, if available.
     * If not, the request gets forwarded to the base activity which might handle it.
     *
     * If neither a Toolbar or an Activity is available, a NotAttachedException will be thrown.
     */
    protected fun inflateMenu(menu: Menu, menuResource: Int) {
        // Clearing first keeps repeated calls from adding duplicate items.
        menu.clear()

        if (toolbar != null) {
            toolbar!!.inflateMenu(menuResource)
            // Toolbar items are not routed through the activity, so clicks are sent to
            // onOptionsItemSelected here.
            toolbar!!.setOnMenuItemClickListener { menuItem -> onOptionsItemSelected(menuItem) }
        } else {
            val activity = baseActivity ?: throw NotAttachedException()
            activity.inflateMenu(menu, menuResource)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lookups yield null when the layout has no view with that id, which sends the title,
        // menu and loading helpers to the activity.
        toolbar = view.findViewById(R.id.toolbar)
        loadingView = view.findViewById(R.id.beekeeper_loading)

        toolbar?.let {
            it.setBackgroundColor(getToolbarBackgroundColor())
            it.foregroundColor = colors.mainContrast
            // The toolbar's menu is built as soon as the view exists, and the framework's
            // options-menu callback builds it again later.
            createOptionsMenu(it.menu)
        }
    }

    override fun onStart() {
        super.onStart()
        logDebug("onStart: $screenName")

        restarter.start()
    }

    override fun onResume() {
        super.onResume()
        logDebug("onResume: $screenName")

        glideField?.resumeRequests()
    }

    override fun onStop() {
        super.onStop()
        logInfo("onStop: $screenName")

        handler.removeAllCallbacks()
        // Callbacks are removed before restartables stop, so none of them runs after stop.
        restarter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("onDestroy: $screenName")

        destroyer.destroy()
        // Owned restartables are released only after owned resources are destroyed.
        restarter.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View-bound restartables are dropped before view-bound resources are destroyed.
        viewRestarter.clear()
        viewDestroyer.destroy()
    }

    protected fun setTitle(resourceId: Int) {
        if (toolbar != null) {
            toolbar!!.setTitle(resourceId)
        } else {
            baseActivity?.setTitle(resourceId)
        }
    }

    protected fun setTitle(title: CharSequence) {
        if (toolbar != null) {
            // Only the toolbar path wraps emojis; the activity fallback below receives the raw
            // title.
            toolbar!!.setTitle(title.wrapEmojis(context!!))
        } else {
            baseActivity?.title = title
        }
    }

    protected fun setSubtitle(subtitle: CharSequence) {
        if (toolbar != null) {
            toolbar!!.setSubtitle(subtitle.wrapEmojis(context!!))
        } else {
            baseActivity?.setSubtitle(subtitle)
        }
    }

    protected fun invalidateOptionsMenu() {
        baseActivity?.invalidateOptionsMenu()
    }

    protected fun finish() {
        baseActivity?.finish()
    }

    protected fun setResult(resultCode: Int) {
        baseActivity?.setResult(resultCode)
    }

    protected fun setResult(resultCode: Int, data: Intent) {
        baseActivity?.setResult(resultCode, data)
    }

    /**
     * Uses the layout's own loading view if there is one; otherwise the activity shows its
     * indicator.
     */
    protected fun showLoading() {
        if (loadingView != null) {
            loadingView?.setVisible(true)
        } else {
            baseActivity?.showLoading()
        }
    }

    protected fun hideLoading() {
        if (loadingView != null) {
            loadingView?.setVisible(false)
        } else {
            baseActivity?.hideLoading()
        }
    }

    protected fun showSnackbar(@StringRes messageId: Int) {
        // Anchors the snackbar to the fragment's root view when it exists, and uses the activity
        // otherwise.
        val view = this.view
        if (view != null) {
            SnackbarUtil.show(view, messageId)
        } else {
            baseActivity?.showSnackbar(messageId)
        }
    }

    protected fun showSnackbar(message: CharSequence) {
        val view = this.view
        if (view != null) {
            SnackbarUtil.show(view, message)
        } else {
            baseActivity?.showSnackbar(message)
        }
    }

    protected fun hideSoftKeyboard() {
        baseActivity?.hideSoftKeyboard()
    }

    protected fun handleActionPromise(promise: Promise<*, BeekeeperServiceException, Unit>) {
        // While detached, the call is skipped and the promise is not passed on to any handler.
        baseActivity?.handleActionPromise(promise)
    }

    protected fun handleActionPromise(promise: Promise<*, BeekeeperServiceException, Unit>, errorMessageId: Int) {
        baseActivity?.handleActionPromise(promise, errorMessageId)
    }

    /**
     * True from the view's creation until onDestroyView.
     */
    val isViewCreated: Boolean
        get() {
            return view != null
        }

}
