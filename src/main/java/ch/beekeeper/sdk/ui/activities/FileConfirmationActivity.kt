/*
 * Shows a file confirmation fragment for a list of file URIs passed in the intent, with an
 * optional subtitle. IntentBuilder writes the files and subtitle extras, and the activity reads
 * them back.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ch.beekeeper.sdk.ui.fragments.FileConfirmationFragment

class FileConfirmationActivity : BaseFragmentActivity<FileConfirmationFragment>() {
    override val hasCrossHomeIcon: Boolean
        get() = true

    /**
     * A missing or null subtitle extra becomes an empty string, which onCreate treats as "no
     * subtitle".
     */
    val subtitle: String by lazy {
        extras.getString(EXTRA_SUBTITLE) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (subtitle.isNotEmpty()) {
            setSubtitle(subtitle)
        }
    }

    /**
     * Null entries are dropped. A missing extra or a list that ends up empty yields null instead
     * of a fragment.
     */
    override fun buildFragment(extras: Bundle): FileConfirmationFragment? =
        extras.getParcelableArrayList<Uri>(EXTRA_FILES)?.filterNotNull()
            ?.takeIf { it.isNotEmpty() }?.let {
                FileConfirmationFragment.Builder(it).build()
            }

    class IntentBuilder(context: Context, files: List<Uri>) {
        private val intent: Intent = Intent(context, FileConfirmationActivity::class.java).apply {
            // The list is copied into an ArrayList because putParcelableArrayListExtra only
            // accepts that type.
            putParcelableArrayListExtra(EXTRA_FILES, ArrayList(files))
        }

        /**
         * Passing null stores a null extra, which reads back as empty, so no subtitle is set.
         */
        fun subtitle(subtitle: String?) = apply {
            intent.putExtra(EXTRA_SUBTITLE, subtitle)
        }

        fun build(): Intent = intent
    }

    companion object {
        const val EXTRA_FILES: String = "ch.beekeeper.sdk.ui.activities.FileConfirmationActivity.files"
        const val EXTRA_SUBTITLE: String =
            "ch.beekeeper.sdk.ui.activities.FileConfirmationActivity.subtitle"
    }
}
