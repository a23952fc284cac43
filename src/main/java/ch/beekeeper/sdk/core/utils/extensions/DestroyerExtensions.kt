package ch.beekeeper.sdk.core.utils.extensions

import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import io.reactivex.disposables.Disposable

/**
 * Returns a [Destroyable] wrapper for this [Disposable], allowing it to be destroyed by a [Destroyer].
 */
fun Disposable.toDestroyable(): Destroyable {
    // Each call builds a new wrapper, so two conversions of one Disposable become separate
    // Destroyer entries.
    return object : Destroyable {
        override fun destroy() {
            // The isDisposed check makes every call after the first dispose a no-op.
            if (!this@toDestroyable.isDisposed) {
                this@toDestroyable.dispose()
            }
        }
    }
}

/**
 * Adds this [Disposable] to the given [Destroyer], wrapped as a [Destroyable].
 *
 * @param destroyer The [Destroyer] who will be in charge of disposing the subscription.
 */
fun Disposable.ownedBy(destroyer: Destroyer): Destroyable = toDestroyable().ownedBy(destroyer)

/**
 * Adds this [Destroyable] item to the given [Destroyer].
 *
 * @param destroyer The [Destroyer] who will take ownership of this item!
 *
 * @return this item (piped)
 */
fun <T : Destroyable> T.ownedBy(destroyer: Destroyer): T {
    destroyer.own(this)
    return this
}
