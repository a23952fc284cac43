/*
 * Base for controllers that start Retrofit calls, read Realm-backed data and decide when that data
 * should be refreshed. Construction injects the dependencies and, on the main thread only,
 * subscribes to credential changes. call and callWithResponse go through enqueue: with a token and
 * domain name the call starts at once through track, otherwise it waits as a DelayedCall until a
 * credential change flushes the queue. trackedCalls and promises are guarded by the trackedCalls
 * monitor and delayedCalls by its own. Where both are held, delayedCalls is always taken first.
 * destroy cancels all tracked work and closes both realms.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.APIResponse
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.client.v2.BeekeeperServices
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import ch.beekeeper.sdk.core.network.AuthenticationErrorManager
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.utils.ProcessedResult
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.toDestroyable
import ch.beekeeper.sdk.core.utils.promises.CancellableDeferredObject
import ch.beekeeper.sdk.core.utils.promises.CancellablePromise
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils.resolve

import com.google.android.gms.common.util.ThreadUtils

import io.realm.OrderedCollectionChangeSet
import io.realm.Realm

import javax.inject.Inject

import me.sargunvohra.lib.ktunits.TimeValue

import org.jdeferred.AlwaysCallback
import org.jdeferred.Deferred
import org.jdeferred.DoneFilter
import org.jdeferred.FailCallback
import org.jdeferred.Promise
import org.jdeferred.android.AndroidDeferredObject
import org.jdeferred.impl.DeferredObject

import retrofit2.Call

/**
 * Injection runs in this class's init block, before any subclass property initializer or init
 * block, so subclasses may use the injected fields there.
 */
abstract class BaseController constructor(protected val context: Context) : Destroyable {

    @Inject
    lateinit var authenticationErrorManager: AuthenticationErrorManager

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var client: BeekeeperClient

    @Inject
    lateinit var connectivityService: ConnectivityService

    @Inject
    lateinit var credentials: BeekeeperCredentials

    @Inject
    lateinit var realmFactory: RealmFactory

    @Inject
    lateinit var realmTransactionHandler: RealmTransactionHandler

    /**
     * Holds calls that track started and that have not yet settled. destroy cancels every one
     * still in the set.
     */
    private val trackedCalls = hashSetOf<Call<*>>()
    /**
     * Holds the cancellable promises from both the direct path and the delayed path, so destroy
     * can cancel calls that are still waiting for credentials.
     */
    private val promises = hashSetOf<CancellablePromise<*, *, *>>()
    /**
     * Holds calls queued while the credentials lacked a token or a domain name.
     */
    private val delayedCalls = hashSetOf<DelayedCall<*>>()

    /**
     * This is null when the controller is built off the main thread, in which case no credential
     * subscription exists.
     */
    private val tokenObserver: Destroyable?

    private var persistedRealmField: Realm? = null
    /**
     * Both realms are created lazily by their getters and closed and nulled in destroy.
     */
    private var temporaryRealmField: Realm? = null

    /**
     * A missing updater resolves false. Data that is not yet loaded returns a promise that stays
     * pending until a change listener sees it loaded; the listener then removes itself and
     * resolves with shouldUpdateLoaded.
     */
    fun <T> shouldUpdate(data: SingleItemData<T>, maxAge: TimeValue? = null): Promise<Boolean, Unit, Unit> {
        if (data.updater == null) {
            return resolve(false)
        }

        if (!data.isLoaded()) {
            val deferred = DeferredObject<Boolean, Unit, Unit>()
            // The listener is declared before it is assigned, so the lambda can pass itself to
            // removeChangeListener.
            var listener: ((OrderedCollectionChangeSet?) -> Unit)? = null
            listener = data.addChangeListener {
                if (data.isLoaded()) {
                    data.removeChangeListener(listener!!)
                    deferred.resolve(shouldUpdateLoaded(data, maxAge))
                }
            }
            return deferred.promise()
        }

        return resolve(shouldUpdateLoaded(data, maxAge))
    }

    /**
     * Offline always gives false. An item that is null or not Updatable gives true, and any other
     * item answers with isOutdated(maxAge).
     */
    private fun <T> shouldUpdateLoaded(data: SingleItemData<T>, maxAge: TimeValue?): Boolean {
        if (!connectivityService.isOnline) {
            return false
        }

        val item = data.item as? Updatable
        return item?.isOutdated(maxAge) ?: true
    }

    /**
     * Works like the SingleItemData overload, but keys on initialUpdater and takes no maxAge.
     */
    fun <T> shouldUpdate(data: ListData<T>): Promise<Boolean, Unit, Unit> {
        if (data.initialUpdater == null) {
            return resolve(false)
        }

        if (!data.isLoaded()) {
            val deferred = DeferredObject<Boolean, Unit, Unit>()
            var listener: ((OrderedCollectionChangeSet?) -> Unit)? = null
            listener = data.addChangeListener {
                if (data.isLoaded()) {
                    data.removeChangeListener(listener!!)
                    deferred.resolve(shouldUpdateLoaded(data))
                }
            }
            return deferred.promise()
        }

        return resolve(shouldUpdateLoaded(data))
    }

    /**
     * Offline gives false and an empty list gives true. Otherwise items that are not Updatable are
     * ignored, so a non-empty list with none of them Updatable gives false, and one outdated item
     * among ten gives true.
     */
    private fun <T> shouldUpdateLoaded(data: ListData<T>): Boolean {
        val hasNetworkConnection = connectivityService.isOnline
        if (!hasNetworkConnection) {
            return false
        }

        if (data.isEmpty) {
            return true
        }

        return data.filterIsInstance<Updatable>().any { it.isOutdated() }
    }

    /**
     * With no initialUpdater, the promise resolves at once with ProcessedResult(false, false) and
     * no request is made.
     */
    fun <T> update(data: ListData<T>): Promise<ProcessedResult, BeekeeperServiceException, Unit> {
        if (data.initialUpdater != null) {
            return data.initialUpdater?.invoke() ?: resolve(ProcessedResult(false, false))
        }
        return resolve(ProcessedResult(false, false))
    }

    fun <T> fetchNext(data: ListData<T>): Promise<ProcessedResult, BeekeeperServiceException, Unit> {
        if (data.nextUpdater != null) {
            return data.nextUpdater?.invoke() ?: resolve(ProcessedResult(false))
        }
        return resolve(ProcessedResult(false))
    }

    /**
     * The fallback results differ per method, because each builds its own ProcessedResult
     * arguments.
     */
    fun <T> fetchPrev(data: ListData<T>): Promise<ProcessedResult, BeekeeperServiceException, Unit> {
        if (data.prevUpdater != null) {
            return data.prevUpdater?.invoke() ?: resolve(ProcessedResult(null, false))
        }
        return resolve(ProcessedResult(null, false))
    }

    /**
     * Unlike the ListData methods, a missing updater throws synchronously here instead of
     * resolving a fallback.
     */
    fun <T> update(data: SingleItemData<T>): Promise<Unit, BeekeeperServiceException, Unit> {
        return data.updater?.invoke()
            ?: throw NotImplementedError("This data object does not implement an updater")
    }

    /**
     * Maps the APIResponse to its body, so callers that need only the payload skip the wrapper.
     */
    protected fun <T> call(call: Call<T>): Promise<T, BeekeeperServiceException, Unit> {
        return callWithResponse(call).then(DoneFilter<APIResponse<T>, T> { it.body })
    }

    /**
     * The always callback drops the call and this promise from tracking on success, failure or
     * cancel. The fail callback then passes the error to handleError together with the call, for
     * its HTTP method and path.
     */
    protected fun <T> callWithResponse(call: Call<T>): Promise<APIResponse<T>, BeekeeperServiceException, Unit> {
        val promise = enqueue(call)

        return promise.always { _, _, _ ->
            synchronized(this.trackedCalls) {
                this.trackedCalls.remove(call)
                if (promise is CancellablePromise<*, *, *>) {
                    this.promises.remove(promise)
                }
            }
        }.fail { error ->
            handleError(error, call)
        }
    }

    private fun handleError(error: BeekeeperServiceException, call: Call<*>) {
        // Only authentication errors seen on the main thread reach the manager. Other errors, and
        // errors on other threads, only fail the promise.
        if (error.isAuthenticationError && ThreadUtils.isMainThread()) {
            val method = call.request().method()
            val path = call.request().url().encodedPath()
            authenticationErrorManager.notifyAboutAuthenticationError(method, path)
        }
    }

    /**
     * Each queued call goes through track, which takes the trackedCalls lock inside this one, in
     * the same order as delayCall and destroy. Clearing under the same lock stops a call from
     * running twice.
     */
    private fun executeDelayedCalls() {
        synchronized(delayedCalls) {
            if (delayedCalls.isNotEmpty()) {
                delayedCalls.forEach { it.execute() }
            }
            delayedCalls.clear()
        }
    }

    // Calls made before a token and domain are known are queued until the credentials change.
    private fun <T> enqueue(call: Call<T>): Promise<APIResponse<T>, BeekeeperServiceException, Unit> {
        return if (credentials.hasToken() && credentials.hasDomainName()) {
            track(call)
        } else {
            delayCall(call)
        }
    }

    /**
     * The DelayedCall's deferred promise is wrapped so that destroy can cancel it through the
     * promises set before the call ever starts. The call itself is not yet in trackedCalls.
     */
    private fun <T> delayCall(call: Call<T>): Promise<APIResponse<T>, BeekeeperServiceException, Unit> {
        synchronized(delayedCalls) {
            val delayedCall = DelayedCall(call)
            this.delayedCalls.add(delayedCall)
            val cancellablePromise =
                CancellableDeferredObject(AndroidDeferredObject(delayedCall.promise))
            // promises is always changed under the trackedCalls monitor, never under its own.
            synchronized(trackedCalls) {
                this.promises.add(cancellablePromise)
            }
            return cancellablePromise
        }
    }

    /**
     * BeekeeperServices.enqueue starts the request. The call and its promise are recorded together
     * under one lock, so destroy can never see one without the other.
     */
    private fun <T> track(call: Call<T>): Promise<APIResponse<T>, BeekeeperServiceException, Unit> {
        synchronized(trackedCalls) {
            val cancellablePromise = BeekeeperServices.enqueue(call)
            this.trackedCalls.add(call)
            this.promises.add(cancellablePromise)
            return cancellablePromise
        }
    }

    /**
     * Created on first access and reused until destroy. An access after destroy creates a new
     * instance, which stays open.
     */
    protected val persistedRealm: Realm
        get() {
            if (persistedRealmField == null) {
                persistedRealmField = realmFactory.createInstance()
            }
            return persistedRealmField!!
        }

    protected val temporaryRealm: Realm
        get() {
            if (temporaryRealmField == null) {
                temporaryRealmField = realmFactory.createInMemoryInstance()
            }
            return temporaryRealmField!!
        }

    init {
        // This must come first, because credentials and every other injected field are lateinit.
        injectDependencies(context)

        if (ThreadUtils.isMainThread()) {
            // Every credential change that leaves both a token and a domain name flushes the
            // queued calls. A change that lacks either one leaves them queued.
            val observable = credentials.onChange.subscribe {
                if (credentials.hasToken() && credentials.hasDomainName()) {
                    executeDelayedCalls()
                }
            }

            tokenObserver = observable.toDestroyable()
        } else {
            tokenObserver = null
        }
    }

    /**
     * Locks are taken in the same order as delayCall and executeDelayedCalls. Queued calls are
     * dropped without running, and their wrapped promises are cancelled through promises.
     */
    override fun destroy() {
        tokenObserver?.destroy()

        persistedRealmField?.close()
        persistedRealmField = null
        temporaryRealmField?.close()
        temporaryRealmField = null

        synchronized(delayedCalls) {
            synchronized(trackedCalls) {
                trackedCalls.forEach { it.cancel() }
                promises.forEach { it.cancel() }
                delayedCalls.clear()
                promises.clear()
                trackedCalls.clear()
            }
        }
    }

    // <editor-fold desc="DelayedCall">

    private inner class DelayedCall<T>(private val call: Call<T>) {

        /**
         * Settled only by execute, from the outcome of the tracked promise.
         */
        val promise: Deferred<APIResponse<T>, BeekeeperServiceException, Unit> = DeferredObject()

        /**
         * Called while executeDelayedCalls holds the delayedCalls lock. The tracked promise leaves
         * promises when it settles, and its result or error is passed to the deferred that
         * delayCall wrapped.
         */
        fun execute() {
            val tracked = track(call)
            tracked.always { _, _, _ ->
                synchronized(trackedCalls) {
                    if (tracked is CancellablePromise<*, *, *>) {
                        promises.remove(tracked)
                    }
                }
            }.done { promise.resolve(it) }.fail(promise::reject)
        }

    }

    // </editor-fold>
}
