package ch.beekeeper.sdk.ui.utils.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The arguments the fragment was created with; a fragment built without any reads an empty bundle.
 */
val Fragment.args: Bundle
    get() = arguments ?: Bundle()
