package ch.beekeeper.sdk.ui.controllers

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.extensions.attachTo

import org.jdeferred.Promise

/**
 * A [SimpleDataIterator] that shows its loads on the screen's indicators: every load on
 * [loadingIndicator], and, when given, next and previous pages also on their own indicators (for
 * example loading rows at the end and the start of a list).
 */
class DataIteratorWithLoadingIndicator<T>(
        controller: BaseController,
        data: ListData<T>,
        private val loadingIndicator: LoadingIndicator,
        private val nextLoadingIndicator: LoadingIndicator? = null,
        private val prevLoadingIndicator: LoadingIndicator? = null
) : SimpleDataIterator<T>(controller, data) {

    override fun handlePromise(promise: Promise<Unit, BeekeeperServiceException, Unit>,
                               requestType: RequestType): Promise<Unit, BeekeeperServiceException, Unit> {
        val handled = super.handlePromise(promise, requestType).attachTo(loadingIndicator)
        when (requestType) {
            RequestType.NEXT -> nextLoadingIndicator?.let { handled.attachTo(it) }
            RequestType.PREV -> prevLoadingIndicator?.let { handled.attachTo(it) }
        }
        return handled
    }
}
