// Stand-in for kotterknife's bindView (a copy-in source file, never published to a registry):
// written from the app's callers, which only use `val x: SomeView by bindView(R.id.x)` in
// Activities, androidx Fragments, custom Views and RecyclerView ViewHolders.
//
// The view is looked up by id on the first read of the property and then kept. A Fragment's
// views are looked up in its `view`; the kept reference is not reset when the Fragment's view
// is recreated (the callers read these properties only while their view exists).
package kotterknife

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Finds the view with [id] in this View's own hierarchy on first read. */
fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> =
    ViewBinding(id) { owner -> owner.findViewById(id) }

/** Finds the view with [id] in this Activity's content on first read. */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
    ViewBinding(id) { owner -> owner.findViewById(id) }

/** Finds the view with [id] in this Fragment's `view` on first read. */
fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
    ViewBinding(id) { owner -> owner.view?.findViewById(id) }

/** Finds the view with [id] in this ViewHolder's `itemView` on first read. */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    ViewBinding(id) { owner -> owner.itemView.findViewById(id) }

/** Looks the view up once, on first read, and keeps it. */
private class ViewBinding<in T, out V : View>(
    private val id: Int,
    private val find: (T) -> View?
) : ReadOnlyProperty<T, V> {

    private var found: View? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val view = found
            ?: find(thisRef)?.also { found = it }
            ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        @Suppress("UNCHECKED_CAST")
        return view as V
    }
}
