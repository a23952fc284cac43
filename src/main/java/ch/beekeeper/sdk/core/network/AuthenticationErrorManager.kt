/*
 * Singleton hub that passes authentication failures, each identified by HTTP method and path, from
 * whoever reports them to every subscriber. The backing PublishSubject replays nothing, so a
 * subscriber only sees errors reported after it subscribed.
 */
package ch.beekeeper.sdk.core.network

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import javax.inject.Singleton

@Singleton
class AuthenticationErrorManager {

    private val authenticationErrorsSubject: PublishSubject<AuthenticationError> = PublishSubject.create()

    val authenticationErrors: Observable<AuthenticationError> get() = authenticationErrorsSubject

    fun notifyAboutAuthenticationError(method: String, path: String) {
        authenticationErrorsSubject.onNext(AuthenticationError(method, path))
    }

    data class AuthenticationError(val method: String, val path: String)
}
