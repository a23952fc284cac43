package ch.beekeeper.sdk.ui.utils.extensions

import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.fragments.BaseFragment
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import org.jdeferred.Deferred
import org.jdeferred.Promise

/**
 * Attaches the Promise to the [LoadingIndicator].
 */
public fun <T, U, V> Promise<T, U, V>.attachTo(loadingIndicator: LoadingIndicator): Promise<T, U, V> = loadingIndicator.withPromise(this)

/**
 * Attaches the Promise to the [BlockingLoadingIndicator] of this [BaseActivity].
 */
public fun <T, U, V> Promise<T, U, V>.handleBlocking(activity: BaseActivity): Promise<T, U, V> = activity.blockingLoadingIndicator.withPromise(this)

/**
 * Attaches the Promise to the [BlockingLoadingIndicator] of the hosting [BaseActivity].
 */
public fun <T, U, V> Promise<T, U, V>.handleBlocking(fragment: BaseFragment): Promise<T, U, V> {
    var promise: Promise<T, U, V> = this
    // If the fragment is detached, its host is not a BaseActivity, or withPromise returns null,
    // the original promise is returned unchanged.
    fragment.activity?.let { if (it is BaseActivity) promise = it.blockingLoadingIndicator.withPromise(this) ?: this }
    return promise
}

/**
 * Resolve, reject or notify the [Deferred] based on the [Promise].
 */
public fun <T, U, V> Deferred<T, U, V>.waitFor(promise: Promise<T, U, V>) {
    promise
        .done {
            // Each callback first checks isPending, so a Deferred already settled elsewhere is
            // left as it is. The first settling source wins.
            if (isPending) resolve(it)
        }
        .fail {
            if (isPending) reject(it)
        }
        .progress {
            if (isPending) notify(it)
        }
}

/**
 * Attaches this [Promise] to the [Deferred].
 */
public fun <T, U, V> Promise<T, U, V>.attachTo(deferred: Deferred<T, U, V>) {
    deferred.waitFor(this)
}
