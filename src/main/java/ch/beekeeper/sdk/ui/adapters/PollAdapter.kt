/*
 * Shows an editable list of poll options plus one extra blank row at the end for typing a new
 * option. Each view holder writes typed text straight into its PollOption and edits the shared
 * options list. Typing into the blank row appends its option, and the delete button or leaving an
 * emptied field removes it. The holder's option is set on bind and cleared on recycle, and each
 * listener does nothing while it is null.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.model.PollOption
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.visible
import kotterknife.bindView

class PollAdapter(
    private val options: MutableList<PollOption>,
    private val context: Context
) : RecyclerView.Adapter<PollAdapter.PollViewHolder>() {

    /**
     * Called from a row's focus listener, and only while that row has an option bound.
     */
    var onFocusChangeListener: ((view: View, hasFocus: Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollViewHolder {
        return PollViewHolder(parent)
    }

    override fun onBindViewHolder(holder: PollViewHolder, position: Int) {
        // The extra last row is an empty option used to add a new entry
        holder.option = if (position == options.size) PollOption() else options[position]
    }

    override fun onViewRecycled(holder: PollViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the option turns the row's listeners into no-ops while the view waits in the
        // pool, so a recycled view cannot edit options.
        holder.option = null
    }

    override fun getItemCount(): Int {
        return options.size + 1
    }

    inner class PollViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.poll_editor_item, parent) {

        private val deleteButton: ImageButton by bindView(R.id.beekeeper_poll_delete_button)

        private val pollOptionText: EditText by bindView(R.id.beekeeper_poll_option_text)

        var option: PollOption? = null
            set(newOption) {
                if (newOption == null) {
                    field = null
                    return
                }

                val text = newOption.text

                // Text is replaced only when it differs, because setText fires the text watcher
                // below.
                if (pollOptionText.text.toString() != text) {
                    pollOptionText.setText(text)
                }

                field = newOption
                updateView()
            }

        init {
            pollOptionText.setHorizontallyScrolling(false)
            pollOptionText.maxLines = 5
            deleteButton.setOnClickListener { option?.let { remove(it) } }

            pollOptionText.setOnFocusChangeListener { v, hasFocus ->
                option?.let {
                    // Leaving a field that was emptied drops its option; for the blank row the
                    // option is not in the list, so remove does nothing.
                    if (it.text.isEmpty()) {
                        remove(it)
                    }

                    onFocusChangeListener?.invoke(v, hasFocus)
                }
            }

            pollOptionText.addTextChangedListener(object : SimpleTextWatcher() {

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    option?.let {
                        it.text = s.toString()
                        // Every keystroke calls add, but only the first keystroke in the blank row
                        // actually appends.
                        add(it)

                        updateView()
                    }
                }
            })
        }

        fun add(option: PollOption) {
            if (options.contains(option)) return

            if (options.add(option)) {
                // Example: with 2 options the blank row is position 2; once its option is appended
                // the list holds 3, that row now shows the option at index 2, and a new blank row
                // is inserted at position 3.
                notifyItemInserted(options.size)
            }
        }

        fun remove(option: PollOption) {
            val index = options.indexOf(option)
            if (index >= 0) {
                options.removeAt(index)
                notifyItemRemoved(index)
            }
        }

        fun updateView() {
            val isBlankRow = option !in options
            if (isBlankRow) {
                deleteButton.visibility = View.INVISIBLE
            } else if (!deleteButton.visible) {
                AnimationUtils.zoomIn(deleteButton)
            }

            pollOptionText.hint = if (isBlankRow) context.getString(R.string.placeholder_add_poll_option) else ""
        }
    }
}
