/*
 * Wraps an AppCompat support action mode as a bulk-action toolbar. enable starts the mode, and the
 * mode's callback inflates and tints the menu, then forwards menu drawing, item clicks and
 * teardown to the given Callback. actionMode is the only state: it is set when the mode starts and
 * cleared when the mode is destroyed, however that happens, so isEnabled follows the real mode.
 */
package ch.beekeeper.sdk.ui.utils

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.MenuRes
import androidx.appcompat.view.ActionMode

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.utils.extensions.children

class BulkActionToolbar(
  @MenuRes
  private val menuRes: Int,
  private val callback: Callback?
) {

  private var actionMode: ActionMode? = null

  val isEnabled
    get() = actionMode != null

  interface Callback {
    fun onDrawMenu(menu: Menu?)
    fun onActionItemClicked(item: MenuItem): Boolean
    fun onDisable()
  }

  /**
   * Does nothing while a mode is already running, so repeated calls never stack modes.
   */
  fun enable(activity: BaseActivity, colors: BeekeeperColors) {
    if (isEnabled) {
      return
    }

    actionMode = activity.startSupportActionMode(object : ActionMode.Callback {

      override fun onCreateActionMode(mode: ActionMode, menu: Menu) =
        true.also {
          if (menuRes != 0) {
            mode.menuInflater.inflate(menuRes, menu)
            updateMenuColors(menu, colors)
          }
        }

      override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Runs when the mode starts and again after invalidateMenu. The callback gets null when no
        // menu resource was given, so it must handle both cases.
        callback?.onDrawMenu(if (menuRes != 0) menu else null)
        return true
      }

      override fun onActionItemClicked(mode: ActionMode, item: MenuItem) =
        callback?.onActionItemClicked(item) ?: false

      // Runs for disable() and for any other way the mode ends, so onDisable fires once per mode.
      // Clearing actionMode here is what makes isEnabled false again.
      override fun onDestroyActionMode(mode: ActionMode) {
        callback?.onDisable()
        actionMode = null
      }

    })

    updateColors(activity, colors)
  }

  private fun updateMenuColors(menu: Menu, colors: BeekeeperColors) {
    (0 until menu.size()).map { menu.getItem(it) }.forEach {
      it.icon?.let { icon ->
        icon.setColorFilter(colors.mainContrast, PorterDuff.Mode.SRC_ATOP)
      }
    }
  }

  @Suppress("DEPRECATION")
  private fun updateColors(activity: Activity, colors: BeekeeperColors) {
    // The bar gets the main color, and its ImageView children are tinted with mainContrast.
    activity.findViewById<View>(R.id.action_mode_bar)?.let {
      if (it is ViewGroup) {
        it.setBackgroundColor(colors.main)
        updateColors(it, colors)
      }
    }

    // The title text color is set in a later message on this thread's looper, after enable has
    // returned, not immediately.
    Handler().post {
      activity.findViewById<View>(R.id.action_bar_title)?.let {
        (it as? TextView)?.setTextColor(colors.mainContrast)
      }
    }
  }

  private fun updateColors(viewGroup: ViewGroup, colors: BeekeeperColors) {
    val filter = PorterDuffColorFilter(colors.mainContrast, PorterDuff.Mode.SRC_ATOP)
    viewGroup.children
      .filterIsInstance<ImageView>()
      .forEach { view ->
        view.drawable.setColorFilter(filter)
      }
  }

  /**
   * Only finishes the mode; onDisable and the reset of actionMode happen in onDestroyActionMode.
   */
  fun disable() {
    if (!isEnabled) {
      return
    }

    actionMode?.finish()
  }

  fun setTitle(title: CharSequence) {
    actionMode?.title = title
  }

  /**
   * Makes the action mode prepare its menu again, which calls Callback.onDrawMenu.
   */
  fun invalidateMenu() {
    actionMode?.invalidate()
  }

}
