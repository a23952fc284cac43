/*
 * Tracks pending operations as a set of random ids and reports whether any are pending, both
 * through isInProgress and through the onChanged stream. withPromise and transformer add an id
 * when work starts and remove it when the work ends. Each step then recomputes the flag, and the
 * observable delegate emits only when the value actually flips.
 */
package ch.beekeeper.sdk.ui.utils

import ch.beekeeper.sdk.core.utils.UUIDUtils
import io.reactivex.CompletableTransformer
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.properties.Delegates
import org.jdeferred.Promise

class LoadingIndicator {

    private val onChangedSubject = BehaviorSubject.createDefault(false)

    var isInProgress by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            onChangedSubject.onNext(new)
        }
    }

    val onChanged: Observable<Boolean>
        get() = onChangedSubject

    private val inProgress = mutableSetOf<String>()

    fun <T, U, V> withPromise(promise: Promise<T, U, V>): Promise<T, U, V> {
        // An already resolved promise is returned untouched, so it never toggles the flag.
        if (!promise.isResolved) {
            val uuid = UUIDUtils.createUUID()
            inProgress.add(uuid)
            onChange()

            promise.always { _, _, _ ->
                inProgress.remove(uuid)
                onChange()
            }
        }

        return promise
    }

    fun transformer() = CompletableTransformer { upstream ->
        val uuid = UUIDUtils.createUUID()
        upstream.doOnSubscribe {
            inProgress.add(uuid)
            onChange()
        }.doFinally {
            inProgress.remove(uuid)
            onChange()
        }
    }

    private fun onChange() {
        isInProgress = inProgress.isNotEmpty()
    }
}
