/*
 * Hosts the conversations archive fragment, built with no arguments. It slides out toward the
 * bottom on exit. The matching slide-in animation sits in the companion, so callers can read it
 * without an instance.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.AnimRes
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.ConversationsArchiveFragment

class ConversationsArchiveActivity : BaseFragmentActivity<ConversationsArchiveFragment>() {
    @AnimRes
    override val transitionOut: Int = R.anim.slide_out_bottom

    override fun buildFragment(extras: Bundle): ConversationsArchiveFragment =
        ConversationsArchiveFragment.Builder().build()

    class IntentBuilder(context: Context) {
        private val intent: Intent = Intent(context, ConversationsArchiveActivity::class.java)

        fun build(): Intent = intent
    }

    companion object {
        @AnimRes
        val transitionIn: Int = R.anim.slide_in_bottom
    }
}
