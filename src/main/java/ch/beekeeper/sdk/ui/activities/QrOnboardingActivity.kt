/*
 * Hosts QrOnboardingFragment for a profile name passed in through IntentBuilder. The base activity
 * hands the intent extras to buildFragment, which reads the name back under the same key.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment

/**
 * Shows the QR login code that lets an admin sign in the given user on another device.
 */
class QrOnboardingActivity : BaseFragmentActivity<QrOnboardingFragment>() {

    override val transitionOut: Int = R.anim.slide_out_right

    /**
     * Without the profile name extra, no fragment is built and null goes back to the base class.
     */
    override fun buildFragment(extras: Bundle): QrOnboardingFragment? =
            extras.getString(EXTRA_PROFILE_NAME)?.let {
                QrOnboardingFragment.Builder(it).build()
            }

    class IntentBuilder(context: Context, profileName: String) {

        private val intent = Intent(context, QrOnboardingActivity::class.java)
            .putExtra(EXTRA_PROFILE_NAME, profileName)

        fun build(): Intent {
            return intent
        }
    }

    companion object {

        /**
         * Written by IntentBuilder and read by buildFragment, so both must use this key.
         */
        private const val EXTRA_PROFILE_NAME = "ch.beekeeper.sdk.ui.activities.QrOnboardingActivity.profileName"

        val transitionIn: Int = R.anim.slide_in_right
    }
}
