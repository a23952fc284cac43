/*
 * Extends the label adapter with editing: a label is added only if no label already matches it
 * ignoring case, and a duplicate is reported by its index through highlightedIndexes instead.
 * Clicking a label asks for confirmation before removing it, and each change to the list calls
 * dataChanged.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class EditableLabelAdapter(context: Context) : LabelAdapter(context) {

    /**
     * A PublishSubject delivers only the indexes emitted after a subscriber joins.
     */
    private val highlightedIndexesSubject = PublishSubject.create<Int>()
    val highlightedIndexes: Observable<Int>
        get() = highlightedIndexesSubject

    fun addLabel(label: String) {
        if (label.isEmpty()) {
            // avoid adding empty labels
            return
        }

        val index = indexOf(label)
        // With labels [Work], adding work emits 0 and adds nothing.
        if (index != null) {
            highlightedIndexesSubject.onNext(index)
        } else {
            labelField.add(label)
            dataChanged()
        }
    }

    private fun indexOf(label: String): Int? {
        for (i in labels.indices) {
            // The match ignores case, so the index of the first matching label is returned.
            if (labels[i].equals(label, true)) {
                return i
            }
        }
        return null
    }

    fun removeLabel(label: String) {
        labelField.remove(label)
        dataChanged()
    }

    fun removeLastLabel() {
        if (!labelField.isEmpty()) {
            labelField.removeAt(labels.size - 1)
            dataChanged()
        }
    }

    fun hasLabel(label: String) = indexOf(label) != null

    override fun onLabelClick(label: String) {
        val message = context.getString(R.string.warning_confirm_delete_label)
        val formattedMessage = StringFormatter.format(message, label)

        // The label is removed only from the yes button; no just dismisses the dialog.
        val builder = AlertDialog.Builder(context)
                .setMessage(formattedMessage)
                .setPositiveButton(R.string.btn_yes) { _, _ ->
                    removeLabel(label)
                }
                .setNegativeButton(R.string.btn_no, null)
        builder.showIfPossible()
    }

}
