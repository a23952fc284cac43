/*
 * Single-select input-options view: it lists the addon's options in a `RecyclerView` through
 * `InputOptionsSelectAdapter`, with a header that shows the addon's prompt and icon. Selection
 * changes from the adapter become message-bar updates through a subscription owned by the
 * inherited `restarter`. When the addon changes, the options and header are pushed to the adapter,
 * or both are cleared if the addon has no item.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.model.addons.actions.Action
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.extensions.scrollToTop
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import io.reactivex.Observer

import kotterknife.bindView

@SuppressLint("ViewConstructor")
class InputOptionsSingleSelectView(context: Context, actions: Observer<Action>): InputOptionsView(context, R.layout.customviews_input_options_select_list) {

    private val optionsList: RecyclerView by bindView(R.id.input_options_options_list)

    /**
     * Confirmed option actions go straight from the adapter to the `actions` observer passed into
     * this view.
     */
    private val adapter: InputOptionsSelectAdapter by lazy {
        InputOptionsSelectAdapter(context, actions)
    }

    private val header: InputOptionsHeaderView by lazy {
        InputOptionsHeaderView(context)
    }

    init {
        optionsList.layoutManager = NPALinearLayoutManager(context)
        optionsList.adapter = adapter

        // Each change signal from the adapter is passed on as a message-bar update.
        restarter.own(RestarterUtil.attach(adapter.selections) {
            messageBarUpdatesSubject.onNext(Unit)
        })
    }

    /**
     * Returns the list to its top and clears the adapter's selection before a new addon is shown.
     */
    override fun reset() {
        optionsList.scrollToTop()
        adapter.reset()
    }

    /**
     * With an item, the options, header, prompt and icon are set; without one, the options and
     * header are removed.
     */
    override fun onAddonChanged() {
        inputOptionsAddon.item?.let { inputOptionsAddon ->
            adapter.setOptions(inputOptionsAddon.options)
            adapter.headerView = header
            header.setPromptText(inputOptionsAddon.prompt)
            header.setPromptIcon(inputOptionsAddon.icon)
        } ?: run {
            adapter.setOptions(null)
            adapter.headerView = null
        }
    }

    companion object {

        /**
         * The input type string for which `InputOptionsViewFactory` creates this view.
         */
        const val INPUT_TYPE = "single-select"

    }

}
