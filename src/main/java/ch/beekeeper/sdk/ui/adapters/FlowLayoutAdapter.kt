/*
 * Abstract source of item views for a flow layout: subclasses give the count and a view for each
 * position, and dataChanged pushes Unit through onDataChanged so that observers know to rebuild.
 */
package ch.beekeeper.sdk.ui.adapters

import android.view.View
import android.view.ViewGroup
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

abstract class FlowLayoutAdapter {

    private val onDataChangedSource = PublishSubject.create<Unit>()

    val onDataChanged: Observable<Unit>
        get() = onDataChangedSource

    fun dataChanged() {
        onDataChangedSource.onNext(Unit)
    }

    abstract val count: Int

    abstract fun getItemView(view: View?, parent: ViewGroup, position: Int): View

    open fun getAbbreviationView(parent: ViewGroup): View? = null

}
