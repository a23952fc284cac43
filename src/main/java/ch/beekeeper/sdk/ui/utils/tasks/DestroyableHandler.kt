/*
 * A Handler whose destroy drops every pending callback and message, because
 * removeCallbacksAndMessages with a null token matches all of them.
 */
package ch.beekeeper.sdk.ui.utils.tasks

import android.os.Handler
import android.os.Looper
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable

class DestroyableHandler : Handler, Destroyable {

    @Suppress("UNUSED")
    constructor() : super()

    @Suppress("UNUSED")
    constructor(looper: Looper) : super(looper)

    @Suppress("UNUSED")
    fun removeAllCallbacks() {
        removeCallbacksAndMessages(null)
    }

    override fun destroy() {
        removeAllCallbacks()
    }
}
