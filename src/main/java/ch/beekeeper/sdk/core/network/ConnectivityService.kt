/*
 * Watches the device's network connectivity and publishes each online/offline transition as a
 * Boolean stream. A broadcast receiver registered at construction calls updateConnection on every
 * connectivity broadcast. updateConnection compares the current state with the last one seen and
 * emits only when they differ, so repeated broadcasts with the same state produce nothing.
 */
package ch.beekeeper.sdk.core.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectivityService @Inject constructor(context: Context) {

    /**
     * Null until the first check, so the first updateConnection always emits, since true or false
     * never equals null.
     */
    private var wasOnline: Boolean? = null

    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val connectivityChangesSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Runs after the property initializers above, so connectivityManager and the subject already
     * exist when updateConnection is called.
     */
    init {
        context.registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Seeds wasOnline. This first emission reaches no one, because nothing can subscribe to
        // the PublishSubject while the constructor is still running.
        updateConnection()
    }

    val isOnline: Boolean
        get() {
            // Offline when there is no active network or when the active one is not connected.
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }

    val connectivityChanges: Observable<Boolean> get() = connectivityChangesSubject

    inner class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            updateConnection()
        }
    }

    private fun updateConnection() {
        val isOnline = isOnline
        if (isOnline != wasOnline) {
            connectivityChangesSubject.onNext(isOnline)
            wasOnline = isOnline
        }
    }
}
