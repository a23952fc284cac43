/*
 * Keeps an offline indicator in the hosting activity in step with connectivity. When connectivity
 * is reported as true while the app is in the foreground, it starts the message sending, file
 * upload and file download services. Dependencies are injected in onCreate. The connectivity
 * listener is started in onResume and stopped in onPause.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.services.FileDownloadService
import ch.beekeeper.sdk.ui.services.MessageSendingService
import ch.beekeeper.sdk.ui.services.upload.FileUploadService
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import javax.inject.Inject

internal class ConnectivityFragment : Fragment() {

    class Builder : FragmentBuilder<ConnectivityFragment> {
        override fun build() = ConnectivityFragment()
    }

    @Inject
    lateinit var network: ConnectivityService

    @Inject
    lateinit var appLifecycleObserver: AppLifecycleObserver

    /**
     * Looked up in the activity's layout, not this fragment's, and cached once found. It stays
     * null if the activity has no such view, which makes updateView a no-op.
     */
    private var offlineIndicator: View? = null
    private val restarter = Restarter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the attach below, which reads the injected network field.
        injectDependencies(context!!)
        restarter.own(RestarterUtil.attach(network.connectivityChanges) {
            // Only a true event while in the foreground starts the services. Every event, true or
            // false, refreshes the indicator.
            if (it && appLifecycleObserver.isAppInForeground) {
                MessageSendingService.start(context!!)
                FileUploadService.start(context!!)
                FileDownloadService.start(context!!)
            }
            updateView()
        })
    }

    override fun onResume() {
        super.onResume()

        if (offlineIndicator == null) {
            offlineIndicator = activity?.findViewById(R.id.offline_indicator)
        }

        restarter.start()
        // Refreshing right after start shows the current state even when no change event arrives.
        updateView()
    }

    override fun onPause() {
        super.onPause()
        restarter.stop()
    }

    private fun updateView() {
        offlineIndicator?.setVisible(!network.isOnline)
    }

    companion object {
        const val FRAGMENT_TAG = "ConnectivityFragment"
    }
}
