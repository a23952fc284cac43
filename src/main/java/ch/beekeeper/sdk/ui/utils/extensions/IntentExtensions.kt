package ch.beekeeper.sdk.ui.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import ch.beekeeper.sdk.ui.fragments.BaseFragment

/**
 * Starts the Activity and uses `StartActivityForResult` if [requestCode] non-null.
 */
public fun Intent.startActivity(activity: Activity, requestCode: Int? = null) {
    if (requestCode != null) {
        activity.startActivityForResult(this, requestCode)
    } else {
        activity.startActivity(this)
    }
}

/**
 * Starts the Activity and uses `StartActivityForResult` if [requestCode] non-null.
 */
public fun Intent.startActivity(fragment: BaseFragment, requestCode: Int? = null) {
    if (requestCode != null) {
        fragment.startActivityForResult(this, requestCode)
    } else {
        fragment.startActivity(this)
    }
}

/**
 * Starts the Activity and uses `StartActivityForResult` if [requestCode] non-null.
 *
 * @throws IllegalArgumentException if [requestCode] non-null and the [context] is not instance of [Activity].
 */
public fun Intent.startActivity(context: Context, requestCode: Int? = null) {
    // Activity contexts go to the Activity overload so a request code can be honoured.
    if (context is Activity) {
        startActivity(context, requestCode)
    } else {
        // Only an Activity can receive a result, so a request code with any other context fails
        // fast with IllegalArgumentException.
        require(requestCode == null) { "Cannot start activity for result without activity context" }
        context.startActivity(this)
    }
}
