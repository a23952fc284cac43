/*
 * Runs a promise-returning load while started, runs it again when connectivity returns, and
 * retries failed loads after a fixed delay. start and stop bracket its life: loads are only
 * accepted between them, and stop cancels any pending retry. The loadable receives the current
 * retry count, which is 0 for a fresh load.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context
import android.os.Handler

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.ui.utils.restarter.Restartable

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds

import org.jdeferred.Promise
import org.jdeferred.multiple.OneReject

class DataLoader(
  context: Context,
  private val loadable: (retry: Int) -> Promise<*, *, *>
) : Restartable {

  companion object {
    private val DELAY_FAILURE = 6.seconds
    private const val RETRY_MAX = 5
  }

  @Inject
  lateinit var network: ConnectivityService

  init {
    injectDependencies(context)
  }

  private val handler = Handler()
  private val runnable = Runnable { tryLoading() }
  private var subscription: Disposable? = null

  private var retryCount = 0
  private var loading = false
  private var running = false

  override fun start() {
    running = true
    load()
    // Each true emission starts a fresh load; load ignores it if a load is already in flight.
    subscription = network.connectivityChanges.subscribe {
      if (it) {
        load()
      }
    }
  }

  override fun stop() {
    handler.removeCallbacks(runnable)
    subscription?.dispose()
    subscription = null
    running = false
  }

  fun load() {
    if (loading || !running) {
      return
    }

    loading = true
    handler.removeCallbacks(runnable)
    // Resetting the count here gives a new load, for example one after reconnecting, the full
    // retry budget again.
    retryCount = 0
    tryLoading()
  }

  /**
   * Retries call this method directly through runnable, so retryCount carries over between
   * attempts instead of being reset by load.
   */
  private fun tryLoading() {
    loadable.invoke(retryCount).
      fail { error ->
        if (running && shouldRetry(error)) {
          retryLater(DELAY_FAILURE, RETRY_MAX)
        }
      }.always { _, _, _ ->
        loading = false
      }
  }

  /**
   * Not-found service errors are final, a OneReject is unwrapped to its inner reject, and any
   * other error is retried.
   */
  private fun shouldRetry(error: Any): Boolean {
    if (error is BeekeeperServiceException) {
      return !error.isNotFoundError
    }
    if (error is OneReject) {
      return shouldRetry(error.reject)
    }
    return true
  }

  /**
   * With RETRY_MAX 5, failures at counts 0 to 4 each schedule another attempt 6 seconds later. The
   * failure at count 5 schedules none, so one load makes at most six attempts.
   */
  private fun retryLater(delay: TimeValue, retryMax: Int) {
    // Clear previous callbacks
    handler.removeCallbacks(runnable)

    // Increment retry count each time we're calling this method (even if no retry is done)
    val currentRetryCount = retryCount++
    if (currentRetryCount < retryMax) {
      handler.postDelayed(runnable, delay)
    }
  }

}
