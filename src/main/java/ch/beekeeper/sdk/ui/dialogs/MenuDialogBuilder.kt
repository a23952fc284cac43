/*
 * Builds an AlertDialog whose body is a list of menu entries, each with a label, an optional click
 * action and an optional text colour. The chained addEntry overloads collect entries in order.
 * create() inflates the menu layout and sets it as the view before the base create() runs. It then
 * attaches an adapter that draws the entries and holds the finished dialog, so a click dismisses
 * it and then runs that entry's action. With no entries, create() returns a plain AlertDialog and
 * showIfPossible shows nothing.
 */
package ch.beekeeper.sdk.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.ui.R

class MenuDialogBuilder(
    context: Context
) : AlertDialog.Builder(context) {

    companion object {

        private const val ALPHA_ENABLED = 1.0F
        private const val ALPHA_DISABLED = 0.5F
    }

    private val entries = ArrayList<Entry>()

    fun addEntry(
        label: CharSequence,
        action: (() -> Unit)? = null
    ): MenuDialogBuilder {
        entries.add(Entry(label, action, null))
        return this
    }

    fun addEntry(
        @StringRes labelResource: Int,
        action: (() -> Unit)? = null
    ): MenuDialogBuilder {
        // The resource is resolved to text now, when the entry is added, not when the list is
        // drawn.
        entries.add(Entry(context.getString(labelResource), action, null))
        return this
    }

    fun addEntry(
        label: CharSequence,
        action: (() -> Unit)? = null,
        @ColorInt color: Int? = null
    ): MenuDialogBuilder {
        entries.add(Entry(label, action, color))
        return this
    }

    fun addEntry(
        @StringRes labelResource: Int,
        action: (() -> Unit)? = null,
        @ColorInt color: Int? = null
    ): MenuDialogBuilder {
        entries.add(Entry(context.getString(labelResource), action, color))
        return this
    }

    fun hasEntries(): Boolean =
        entries.isNotEmpty()

    override fun create(): AlertDialog =
        if (entries.isNotEmpty()) {
            val view = LayoutInflater.from(context).inflate(R.layout.menu_dialog, null, false)
            // super.create() builds the dialog from the builder's current settings, so the view
            // must be set first.
            setView(view)
            val dialog = super.create()

            val listView = view.findViewById<View>(R.id.beekeeper_menu_dialog_list) as ListView
            // The adapter gets the created dialog so item clicks can dismiss it.
            listView.adapter = MenuListAdapter(context, entries, dialog)

            dialog
        } else {
            super.create()
        }

    fun showIfPossible() {
        // An empty menu is never shown, even if a title or message was set.
        if (!hasEntries()) return
        (this as AlertDialog.Builder).showIfPossible()
    }

    private class Entry(
        internal val label: CharSequence,
        internal val action: (() -> Unit)?,
        @ColorInt internal val color: Int? = null
    )

    private class MenuListAdapter(
        context: Context,
        objects: List<Entry>,
        private val dialog: Dialog
    ) : ArrayAdapter<Entry>(context, 0, objects) {

        private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Taken from the first inflated item's text colour and used for entries without their own
         * colour. Zero means it has not been captured yet.
         */
        @ColorInt
        private var defaultColor: Int = 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = (convertView as TextView?) ?: (layoutInflater.inflate(
                R.layout.menu_dialog_item,
                parent,
                false
            ) as TextView).apply { if (defaultColor == 0) defaultColor = textColors.defaultColor }

            val entry = getItem(position)!!

            view.text = entry.label
            view.setTextColor(entry.color ?: defaultColor)

            // Entries without an action are dimmed to half opacity. Clearing the listener matters
            // because a recycled view may still carry one from an enabled entry.
            if (entry.action == null) {
                view.alpha = ALPHA_DISABLED
                view.setOnClickListener(null)
            } else {
                view.alpha = ALPHA_ENABLED
                view.setOnClickListener {
                    // Dismissing first means an action that opens another dialog does so after
                    // this menu has closed.
                    dialog.dismiss()
                    entry.action.invoke()
                }
            }

            return view
        }
    }
}
