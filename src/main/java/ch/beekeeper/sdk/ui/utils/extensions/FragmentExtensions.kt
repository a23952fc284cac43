package ch.beekeeper.sdk.ui.utils.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The arguments the fragment was created with; a fragment reading them must have been given some.
 */
val Fragment.args: Bundle
    get() = requireArguments()
