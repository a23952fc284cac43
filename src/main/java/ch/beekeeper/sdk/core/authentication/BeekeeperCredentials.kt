/*
 * Keeps the current tenant domain and login token in memory and emits on onChange whenever either
 * one actually changes value. Changes to tokenPublicId never emit. reset restores the configured
 * tenant domain and clears both token fields.
 */
package ch.beekeeper.sdk.core.authentication

import ch.beekeeper.sdk.core.config.BeekeeperConfig

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import javax.inject.Singleton

@Singleton
class BeekeeperCredentials(
        val beekeeperConfig: BeekeeperConfig
) {

    /**
     * Subscribers only see changes made after they subscribe; nothing is replayed.
     */
    private val onChangeSubject: PublishSubject<Unit> = PublishSubject.create()

    val onChange: Observable<Unit>
        get() = onChangeSubject

    /**
     * Domain name of the TENANT
     */
    var domainName: String = ""
        set(value) {
            val changed = value != field
            field = value
            if (changed) {
                onChangeSubject.onNext(Unit)
            }
        }

    var token: String = ""
        set(value) {
            val changed = value != field
            field = value
            if (changed) {
                onChangeSubject.onNext(Unit)
            }
        }

    var tokenPublicId: String = ""

    fun hasToken(): Boolean {
        return token.isNotEmpty()
    }

    fun hasTokenPublicId(): Boolean {
        return tokenPublicId.isNotEmpty()
    }

    fun hasDomainName(): Boolean {
        return domainName.isNotEmpty()
    }

    /**
     * Each setter emits separately, so resetting a changed domain and a set token emits twice.
     */
    fun reset() {
        domainName = beekeeperConfig.tenantDomain
        token = ""
        tokenPublicId = ""
    }

}
