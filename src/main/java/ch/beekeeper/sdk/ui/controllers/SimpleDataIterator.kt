/*
 * Pages a ListData forward and backward through a BaseController, sharing one in-flight promise
 * per direction so repeated next() or prev() calls reuse it. A call in one direction first waits
 * for a pending request in the other. Responses set hasNext and hasPrev, and a false flag stops
 * paging that way. Every request passes through handlePromise, which marks the iterator
 * initialized, reports errors and drives the loading indicator behind isLoading.
 */
package ch.beekeeper.sdk.ui.controllers

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.utils.extensions.noResult
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.extensions.attachTo

import org.jdeferred.DonePipe
import org.jdeferred.Promise

open class SimpleDataIterator<T>(
        internal val controller: BaseController,
        internal val data: ListData<T>
) : AbstractDataIterator() {

    /**
     * Holds the pending request for each direction; the request's always handler sets it back to
     * null.
     */
    internal var cachedNext: Promise<Unit, BeekeeperServiceException, Unit>? = null
    internal var cachedPrev: Promise<Unit, BeekeeperServiceException, Unit>? = null

    private var forceReset = false
    protected var initialized = false
    private var resetting = false

    /**
     * Both start true so the first call in either direction makes a request.
     */
    internal var hasNext = true
    internal var hasPrev = true

    private val loadingIndicator = LoadingIndicator()

    override val isLoading get() = loadingIndicator.isInProgress

    /**
     * The block runs immediately, so reset returns the promise from next(). While resetting,
     * cached state is kept but next() is still called. Resetting ends when that promise settles,
     * also when shouldUpdate skips the request.
     */
    override fun reset(force: Boolean) = {
        if (!resetting) {
            resetting = true
            cachedNext = null
            cachedPrev = null
            hasNext = true
            hasPrev = true
            initialized = false
            forceReset = force
            notifyReset()
        }
        next().always { _, _, _ -> resetting = false }
    }()

    override fun next(): Promise<Unit, BeekeeperServiceException, Unit> {
        val cachedNext = cachedNext
        // isPending is checked because a promise that settles before also() runs is stored after
        // its always handler has already cleared the field.
        if (cachedNext != null && cachedNext.isPending) {
            return cachedNext
        }
        return getNext().also { this.cachedNext = it }
    }

    private fun getNext(): Promise<Unit, BeekeeperServiceException, Unit> {
        val cachedPrev = cachedPrev
        // wait for the pending request in the other direction first
        if (cachedPrev != null && cachedPrev.isPending) {
            // The piped call goes back through next(), so hasNext is checked again once the other
            // direction has settled; if that request fails, this promise fails too and nothing is
            // fetched.
            return cachedPrev.then(DonePipe<Unit, Unit, BeekeeperServiceException, Unit> { next() })
        }

        if (!hasNext) return PromiseUtils.resolve(Unit)

        return shouldUpdate() onTrue {
            handlePromise(
                    {
                        // Until a load succeeds, both directions call update, so a failed first
                        // load is tried again as a full update.
                        if (!initialized) controller.update(data)
                        else controller.fetchNext(data)
                    }().done {
                        // A null flag for this direction ends it, while a null flag for the other
                        // direction keeps its old value; for example, hasNext=null with
                        // hasPrev=true gives false and true.
                        hasNext = it.hasNext ?: false
                        hasPrev = it.hasPrev ?: hasPrev
                        notifyNext()
                    }.always { _, _, _ -> cachedNext = null }.noResult(),
                    RequestType.NEXT)
        }
    }

    private fun shouldUpdate(): Promise<Boolean, Unit, Unit> =
            if (!initialized && !forceReset) controller.shouldUpdate(data)
            else PromiseUtils.resolve(true)

    override fun prev(): Promise<Unit, BeekeeperServiceException, Unit> {
        val cachedPrev = cachedPrev
        if (cachedPrev != null && cachedPrev.isPending) {
            return cachedPrev
        }
        return getPrev().also { this.cachedPrev = it }
    }

    private fun getPrev(): Promise<Unit, BeekeeperServiceException, Unit> {
        val cachedNext = cachedNext
        // wait for the pending request in the other direction first
        if (cachedNext != null && cachedNext.isPending) {
            return cachedNext.then(DonePipe<Unit, Unit, BeekeeperServiceException, Unit> { prev() })
        }

        if (!hasPrev) return PromiseUtils.resolve(Unit)

        return shouldUpdate() onTrue {
            handlePromise(
                    {
                        if (!initialized) controller.update(data)
                        else controller.fetchPrev(data)
                    }().done {
                        hasPrev = it.hasPrev ?: false
                        hasNext = it.hasNext ?: hasNext
                        notifyPrev()
                    }.always { _, _, _ -> cachedPrev = null }.noResult(),
                    RequestType.PREV)
        }
    }

    override fun hasNext() = hasNext

    override fun hasPrev() = hasPrev

    enum class RequestType {
        PREV,
        NEXT
    }

    /**
     * Success marks the iterator initialized and failure goes to notifyError. requestType is not
     * read here, but subclasses can use it to tell the two directions apart.
     */
    protected open fun handlePromise(promise: Promise<Unit, BeekeeperServiceException, Unit>,
                                     requestType: RequestType): Promise<Unit, BeekeeperServiceException, Unit> =
            promise.done { initialized = true }
                    .fail { notifyError(it) }
                    .always { _, _, _ ->
                        resetting = false
                    }.attachTo(loadingIndicator)
}
