package ch.beekeeper.sdk.core.utils.extensions

import android.content.Context
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils

/**
 * Injects dependencies into the given [Any] instance using the DI framework.
 *
 * @param context A [Context] used to access the application-level dependency graph.
 */
fun Any.injectDependencies(context: Context) {
    // The receiver is the injection target, and context reaches the application graph.
    ApplicationGraphUtils.inject(context, this)
}
