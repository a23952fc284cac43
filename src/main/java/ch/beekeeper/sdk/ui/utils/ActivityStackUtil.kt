/*
 * Rebuilds or tears down the activity stack with transition animations suppressed.
 * resetActivityStack, restartAppWithUrl and closeApp each start HomeActivity with clear-task
 * flags, so it becomes the only activity in a new task. restartAppWithUrl also passes a link as
 * the intent data, and closeApp passes an extra. restartActivity instead relaunches the current
 * screen from its own intent.
 */
package ch.beekeeper.sdk.ui.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import ch.beekeeper.sdk.ui.activities.HomeActivity

object ActivityStackUtil {

    fun restartActivity(activity: Activity) {

        // This is the activity's own intent object, so the flag added below also stays on it.
        val intent = activity.intent
        activity.overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity.finish()
        // Called again after finish so the closing transition is suppressed as well.
        activity.overridePendingTransition(0, 0)
        activity.startActivity(intent)
    }

    @SuppressLint("WrongConstant")
    fun resetActivityStack(activity: Activity) {

        val intent = Intent(activity, HomeActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK empties the existing task before HomeActivity
            // starts.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        activity.startActivity(intent)
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }

    @SuppressLint("WrongConstant")
    fun restartAppWithUrl(context: Context, url: Uri) {
        val intent = Intent(context, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            data = url
        }

        // NEW_TASK lets this start from a non-activity context, and only an activity context gets
        // finished afterwards.
        context.startActivity(intent)
        (context as? Activity)?.finish()
    }

    @SuppressLint("WrongConstant")
    fun closeApp(activity: Activity) {
        if (activity !is HomeActivity) {
            // Bring up a fresh HomeActivity that finishes itself right away
            val intent = Intent(activity, HomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra("ch.beekeeper.sdk.ui.activities.HomeActivity.finish_immediately", true)
            }
            activity.startActivity(intent)
            activity.finish()
            activity.overridePendingTransition(0, 0)
        } else {
            // Already on the home screen, so finishing it is enough.
            activity.finish()
        }
    }
}
