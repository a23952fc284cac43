/*
 * Shows a static screen from the missing_profile_activity layout; IntentBuilder adds no extras, so
 * every launch looks the same.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.ui.R

class MissingProfileActivity : BaseActivity() {

    class IntentBuilder(context: Context) {

        private val intent: Intent

        init {
            intent = Intent(context, MissingProfileActivity::class.java)
        }

        fun build(): Intent {
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.missing_profile_activity)
    }
}
