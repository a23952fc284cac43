/*
 * Base activity that logs every lifecycle step under a screen name and ties helper lifetimes to
 * the lifecycle. The restarter runs between onStart and onStop, and callbacks posted to the
 * handler are dropped in onPause. In onDestroy, analytics is flushed before the destroyer releases
 * everything it owns. The class also records whether this instance was rebuilt from saved state
 * and whether it has launched another activity since it last stopped. It applies custom enter and
 * exit animations when starting another activity or finishing.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.logging.LoggingUtils
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.TransitionUtil
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.tasks.DestroyableHandler

import javax.inject.Inject

abstract class Activity : AppCompatActivity() {

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var colors: BeekeeperColors

    val context: Context
        get() = this

    val baseView: ViewGroup?
        get() {
            // The first child of the content frame is the root of the layout given to
            // setContentView, so this is null until a layout is set.
            return findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as ViewGroup?
        }

    val extras: Bundle
        get() {
            // Falls back to a new empty Bundle, so callers can read extras without null checks.
            return intent?.extras ?: Bundle()
        }

    /**
     * True when onCreate got saved state, meaning the system rebuilt this instance rather than
     * launching it fresh.
     */
    var isRecreated: Boolean = false
        private set

    /**
     * Set after each startActivityForResult call and cleared in onStop, so it tells whether this
     * activity launched another one during its current started period.
     */
    var isNewActivityStarting: Boolean = false
        private set

    val destroyer = Destroyer()
    val restarter = Restarter()
    /**
     * Owned by the destroyer, so the handler is released in onDestroy along with the other owned
     * objects.
     */
    val handler = destroyer.own(DestroyableHandler())

    /**
     * Exit animation used by finish; an override returning 0 skips the transition override
     * entirely.
     */
    open val transitionOut: Int
        get() = R.anim.fade_out

    protected open fun getScreenName(): String {
        // For example, AnnouncementActivity yields the screen name "Announcement".
        return javaClass.simpleName.removeSuffix("Activity");
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug("onCreate: ${getScreenName()} (${LoggingUtils.serializeBundle(extras)})")
        ApplicationGraphUtils.buildActivityGraph(this, null)
        isRecreated = savedInstanceState != null
        logActivityState()
    }

    private fun logActivityState() {
        // Refreshed again in onStart, so the logging state follows whichever activity was started
        // most recently.
        Logging.activeActivityName = localClassName
        Logging.isActivityRecreated = isRecreated
    }

    override fun onStart() {
        super.onStart()
        logDebug("onStart: ${getScreenName()}")
        logActivityState()
        restarter.start()
    }

    override fun onResume() {
        super.onResume()
        logDebug("onResume: ${getScreenName()} (${LoggingUtils.serializeBundle(extras)})")
    }

    override fun onPause() {
        super.onPause()
        logDebug("onPause: ${getScreenName()}")
        // Pending posts are removed so that no delayed work runs while the activity is paused.
        handler.removeAllCallbacks()
    }

    override fun onStop() {
        super.onStop()
        logDebug("onStop: ${getScreenName()}")
        restarter.stop()
        isNewActivityStarting = false
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("onDestroy: ${getScreenName()}")
        // Flushed before destroyer.destroy() releases the owned helpers.
        analytics.flush()
        destroyer.destroy()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        // A result of 0 means the intent carries no transition; otherwise the new screen enters
        // with it while this one holds with fade_delay.
        TransitionUtil.findTransition(intent).takeIf { it != 0 }?.also {
            overridePendingTransition(it, R.anim.fade_delay)
        }
        isNewActivityStarting = true
    }

    override fun finish() {
        super.finish()
        // The enter animation 0 means the activity revealed underneath gets no animation of its
        // own.
        transitionOut.takeIf { it != 0 }?.also {
            overridePendingTransition(0, it)
        }
    }

    companion object {
        val transitionIn: Int
            get() = R.anim.fade_in
    }
}
