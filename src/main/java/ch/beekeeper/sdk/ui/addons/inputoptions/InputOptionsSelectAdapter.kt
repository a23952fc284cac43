/*
 * Shows the options of an input-options addon as a list of buttons, where a tap on a plain option
 * selects it and a second tap on the same option confirms it, sending that option's actions to the
 * `actions` observer. An option whose type is `confirm_button` confirms on its first tap. The
 * inner view holders read and change the adapter's `selectedOptionIndex`. Each change emits on
 * `selections`, and the click listener redraws every row so the highlight follows the selection.
 * Options come in through `setOptions`, and `reset` clears the selection.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.addons.InputOptionsOption
import ch.beekeeper.sdk.core.model.addons.actions.Action
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction
import ch.beekeeper.sdk.core.utils.extensions.detachFromRealm
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.BaseViewHolder
import ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter
import ch.beekeeper.sdk.ui.customviews.InputOptionsButton

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

import kotterknife.bindView

class InputOptionsSelectAdapter(context: Context, private val actions: Observer<Action>) :
    HeaderFooterAdapter<InputOptionsOption>() {

    /**
     * Set by the members injector that `injectDependencies` runs in `init`.
     */
    @Inject
    lateinit var colors: BeekeeperColors

    /**
     * While this is null, `count` is 0, but `onBindItemViewHolder` and `getItemAt` use `!!`, so
     * they may only be called while a list is set.
     */
    private var options: List<InputOptionsOption>? = null
    /**
     * Each emission carries no data and only signals that the selection changed; as a
     * `PublishSubject`, it reaches only those subscribed at the time of emission.
     */
    private val selectionsSubject = PublishSubject.create<Unit>()

    /**
     * -1 means no option is selected; any other value is compared with each view holder's `index`.
     */
    private var selectedOptionIndex = -1


    init {
        injectDependencies(context)
    }

    val selections: Observable<Unit>
        get() = selectionsSubject

    /**
     * Leaves `selectedOptionIndex` as it is; only `reset` clears it.
     */
    fun setOptions(options: List<InputOptionsOption>?) {
        this.options = options
        notifyDataSetChanged()
    }

    /**
     * Example: an option with `optionType` `confirm_button` gives type 1, while any other type, a
     * null type or a null list gives 0.
     */
    override fun getItemItemViewType(position: Int): Int {
        val optionType = options?.get(position)?.optionType
        return if (optionType == OPTION_TYPE_CONFIRM_BUTTON) {
            VIEW_HOLDER_TYPE_CONFIRM_BUTTON
        } else {
            VIEW_HOLDER_TYPE_BUTTON
        }
    }

    /**
     * Any view type other than the confirm type falls back to the plain button holder.
     */
    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_HOLDER_TYPE_CONFIRM_BUTTON -> ConfirmButtonOptionViewHolder(parent)
            else -> ButtonOptionViewHolder(parent)
        }
    }

    /**
     * The cast holds because both holder classes created by `getItemViewHolder` extend
     * `OptionViewHolder`.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OptionViewHolder).setOption(position, options!![position])
    }

    override fun getItemAt(position: Int): InputOptionsOption {
        return options!![position]
    }

    override val count: Int
        get() {
            return options?.size ?: 0
        }

    /**
     * Records the index and signals listeners but redraws nothing; the click listener calls
     * `notifyDataSetChanged` afterwards.
     */
    private fun selectOption(index: Int) {
        selectedOptionIndex = index
        selectionsSubject.onNext(Unit)
    }


    /**
     * Marks the option as selected, then forwards the action of each wrapper, in list order, using
     * the object returned by `detachFromRealm`. Wrappers for which that result or its action is
     * null are skipped.
     */
    private fun confirmOption(index: Int, option: InputOptionsOption?) {
        selectOption(index)
        option?.actions?.forEach { wrapper ->
            wrapper.detachFromRealm()?.action?.also { action ->
                // A send-message action without its own text sends the option's prompt.
                if (action is SendMessageAction) {
                    if (action.text == null) {
                        action.text = option.prompt
                    }
                }
                actions.onNext(action)
            }
        }
    }

    /**
     * Emits a change signal but does not call `notifyDataSetChanged`, so rows show the cleared
     * highlight only when they are next bound.
     */
    fun reset() {
        selectedOptionIndex = -1
        selectionsSubject.onNext(Unit)
    }

    /**
     * Keeps the position and option from the last bind; subclasses refresh their views in
     * `onOptionUpdated`, which `setOption` calls after storing both.
     */
    abstract inner class OptionViewHolder(@LayoutRes layoutRes: Int, parent: ViewGroup) : BaseViewHolder(layoutRes, parent) {
        var index = 0
            private set

        var option: InputOptionsOption? = null
            private set

        fun setOption(index: Int, option: InputOptionsOption) {
            this.index = index
            this.option = option
            onOptionUpdated()
        }

        protected open fun onOptionUpdated() {}

    }

    /**
     * Example: with nothing selected, a tap on row 2 sets `selectedOptionIndex` to 2 and
     * highlights that row; a second tap on row 2 confirms it, while a tap on row 3 instead moves
     * the selection there.
     */
    open inner class ButtonOptionViewHolder(parent: ViewGroup) : OptionViewHolder(R.layout.input_options_button_item, parent) {

        private val button: InputOptionsButton by bindView(R.id.input_options_button)

        init {
            // The listener is set once, when the holder is created, and reads `index` and `option`
            // at click time, so it stays correct after the holder is rebound.
            button.setOnClickListener {
                onButtonClicked()
                // Every row is rebound so the old highlight clears and the new one shows.
                notifyDataSetChanged()
            }
        }

        protected open fun isSelected() = index == selectedOptionIndex

        protected open fun onButtonClicked() {
            if (isSelected()) {
                confirmOption(index, option)
            } else {
                selectOption(index)
            }
        }

        override fun onOptionUpdated() {
            // A null prompt shows as empty text.
            val prompt = option?.prompt ?: ""
            button.setText(prompt)
            button.isSelected = isSelected()
        }

    }

    /**
     * Is never highlighted and confirms on its first tap. Through `selectOption`, it still moves
     * `selectedOptionIndex` to its own row, which clears the highlight of any plain option.
     */
    inner class ConfirmButtonOptionViewHolder(parent: ViewGroup) : ButtonOptionViewHolder(parent) {
        override fun isSelected() = false

        override fun onButtonClicked() {
            confirmOption(index, option)
        }

    }

    companion object {

        /**
         * Compared with each option's `optionType` to choose the confirm holder.
         */
        private const val OPTION_TYPE_CONFIRM_BUTTON = "confirm_button"

        private const val VIEW_HOLDER_TYPE_BUTTON = 0
        private const val VIEW_HOLDER_TYPE_CONFIRM_BUTTON = 1
    }

}
