package ch.beekeeper.sdk.ui.viewmodels

import androidx.lifecycle.ViewModel

/**
 * Survives configuration changes, so a recreated attachment screen neither starts the download a
 * second time nor handles its end twice.
 */
internal class AttachmentViewModel : ViewModel() {

    var downloadStarted: Boolean = false

    var downloadTerminationHandled: Boolean = false
}
