package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.annotation.AnimRes
import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.model.PollOption
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.PollAdapter
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.PollUtils

import kotterknife.bindView

/**
 * Edits the options of a new post's poll. Leaving the screen, by back or the home button, returns
 * the edited options under EXTRA_OPTIONS as a PollUtils bundle; empty options are dropped.
 */
class PollEditorActivity : BaseActivity() {

    private val optionsList: RecyclerView by bindView(R.id.poll_editor_options_list)

    /**
     * Unmanaged copies read back from the intent, so the adapter can edit them outside a Realm
     * transaction. Restored from the saved state after a recreation, so edits are not lost.
     */
    private lateinit var options: MutableList<PollOption>

    @AnimRes
    override val transitionOut: Int = R.anim.slide_out_bottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseActivity finishes early when Realm is unavailable.
        if (isFinishing) return

        setContentView(R.layout.poll_editor_activity)
        title = ""

        val bundle = savedInstanceState?.getBundle(EXTRA_OPTIONS) ?: extras.getBundle(EXTRA_OPTIONS)
        options = bundle?.let { PollUtils.fromBundle(it).toMutableList() } ?: mutableListOf()

        optionsList.layoutManager = NPALinearLayoutManager(context)
        optionsList.adapter = PollAdapter(options, context)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(EXTRA_OPTIONS, PollUtils.toBundle(options))
    }

    override fun onBackButton() {
        // The blank entry row is never in the list, but an option whose text was erased can be.
        val result = options.filter { it.text.isNotBlank() }
        setResult(RESULT_OK, Intent().putExtra(EXTRA_OPTIONS, PollUtils.toBundle(result)))
        super.onBackButton()
    }

    class IntentBuilder(context: Context, options: List<PollOption>) {

        /**
         * The options are copied into a bundle here, so managed Realm objects are never handed to
         * the editor.
         */
        private val intent = Intent(context, PollEditorActivity::class.java)
            .putExtra(EXTRA_OPTIONS, PollUtils.toBundle(options))

        fun build(): Intent {
            return intent
        }
    }

    companion object {

        /**
         * Used for both the options passed in and the options returned; StreamPostEditorFragment
         * reads the result under this literal key.
         */
        private const val EXTRA_OPTIONS = "ch.beekeeper.sdk.ui.activities.PollEditorActivity.options"

        @AnimRes
        val transitionIn: Int = R.anim.slide_in_bottom
    }
}
