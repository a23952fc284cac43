/*
 * Wraps a listener pairing into a Restartable whose start registers the listener and whose stop
 * unregisters it. This lets change listeners, scroll listeners, text watchers and Observable
 * subscriptions be owned by a Restarter and follow its start and stop calls. Each attach returns a
 * fresh anonymous object that holds the source and the listener until it is discarded.
 */
package ch.beekeeper.sdk.ui.utils.restarter

import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.SingleItemData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.OrderedCollectionChangeSet

object RestarterUtil {

    fun attach(data: ListData<*>, listener: (OrderedCollectionChangeSet?) -> Unit): Restartable {
        return object : Restartable {

            override fun start() {
                data.addChangeListener(listener)
                // Right after registering, the data is asked to notify its change listeners, which
                // now include this one, so a restart can bring the listener up to date.
                data.notifyChangeListeners()
            }

            override fun stop() {
                data.removeChangeListener(listener)
            }
        }
    }

    fun attach(data: SingleItemData<*>, listener: () -> Unit): Restartable {
        // The adapter lambda is created once, outside the Restartable, so start and stop add and
        // remove the same reference; a new lambda in each method would leave the old one
        // registered.
        val ourListener: (OrderedCollectionChangeSet?) -> Unit = { listener() }
        return object : Restartable {

            override fun start() {
                data.addChangeListener(ourListener)
                data.notifyChangeListeners()
            }

            override fun stop() {
                data.removeChangeListener(ourListener)
            }
        }
    }

    fun attach(list: RecyclerView, scrollListener: RecyclerView.OnScrollListener): Restartable {
        return object : Restartable {

            override fun start() {
                list.addOnScrollListener(scrollListener)
            }

            override fun stop() {
                list.removeOnScrollListener(scrollListener)
            }
        }
    }

    fun attach(editText: EditText, textWatcher: TextWatcher): Restartable {
        return object : Restartable {

            override fun start() {
                editText.addTextChangedListener(textWatcher)
            }

            override fun stop() {
                editText.removeTextChangedListener(textWatcher)
            }
        }
    }

    fun <T> attach(eventSource: Observable<T>, subscriber: (T) -> Unit): Restartable {
        return object : Restartable {

            private var subscription: Disposable? = null

            override fun start() {
                // The null check makes a repeated start keep the existing subscription instead of
                // opening a second one.
                if (subscription == null) {
                    subscription = eventSource
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { subscriber(it) }
                }
            }

            override fun stop() {
                subscription?.dispose()
                // Clearing the field lets a later start subscribe again.
                subscription = null
            }
        }
    }

    // Receiver forms of the attach functions above, e.g. `items attach { … }`.

    @JvmName("attachTo")
    infix fun ListData<*>.attach(listener: (OrderedCollectionChangeSet?) -> Unit): Restartable = attach(this, listener)

    /**
     * Each extension compiles to a static method taking the receiver as its first parameter, the
     * same JVM signature as the matching attach above, so a different JVM name is needed.
     */
    @JvmName("attachTo")
    infix fun SingleItemData<*>.attach(listener: () -> Unit): Restartable = attach(this, listener)

    @JvmName("attachTo")
    infix fun RecyclerView.attach(scrollListener: RecyclerView.OnScrollListener): Restartable = attach(this, scrollListener)

    @JvmName("attachTo")
    infix fun <T> Observable<T>.attach(subscriber: (T) -> Unit): Restartable = attach(this, subscriber)
}
